package com.fennobex.util;

import org.apache.commons.io.IOUtils;

/**
 * 流操作
 */
public class IOUtil extends IOUtils {
}
