package com.baidu.newbridge.utils;

/**
 * 标记接口：实现它的模型类字段名保持不变，供 Gson / 序列化按字段名读写。
 */
public interface KeepAttr {
}
