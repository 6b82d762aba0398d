package com.fennobex.util;

import org.apache.commons.io.FileUtils;

/**
 * 文件操作
 */
public class FileUtil extends FileUtils {
}
