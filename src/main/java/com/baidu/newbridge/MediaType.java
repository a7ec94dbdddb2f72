/*
 * Being an enum, its values compare by identity and work in when or switch.
 */
package com.baidu.newbridge;

/**
 * 预览条目的媒体类型
 */
public enum MediaType {
    IMAGE,
    VIDEO
}
