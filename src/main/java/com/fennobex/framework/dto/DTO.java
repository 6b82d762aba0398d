package com.fennobex.framework.dto;

import java.io.Serializable;

/**
 * 一个数据封装对象, TAF体系中 封装参赛传递的数据, 或者结果数据, 都通过本对象来进行封装.<br/>
 */
public interface DTO extends Serializable {
}
