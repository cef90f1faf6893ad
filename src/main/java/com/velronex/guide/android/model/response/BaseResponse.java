/*
 * Wraps each API reply, with T as the type of data. The activities pass the body to
 * AppHelper.isSuccess before they act on data.
 */
package com.velronex.guide.android.model.response;

/**
 * 接口返回数据基类: code 为 0 表示成功, data 为返回内容.
 */
public class BaseResponse<T> {

    public int code;

    public T data;

    @Override
    public String toString() {
        return "BaseResponse{" +
                "code=" + code +
                ", data=" + data +
                '}';
    }
}
