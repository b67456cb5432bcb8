/*
 * Holds one form field, either plain text or a file to upload, as three values fixed at
 * construction and read through getters; the type is compared with the two constants.
 */
package com.valnenix.utils.net;

/**
 * 表单的一个字段：普通文本，或要上传的文件（value 为文件路径）
 */
public class NameValuePairEx {
    public static final int TYPE_STRING = 0;
    public static final int TYPE_FILE = 1;

    private int type;
    private String name;
    private String value;

    public NameValuePairEx(int type, String name, String value) {
        this.type = type;
        this.name = name;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
