/*
 * Wraps the feedback text for sending. toString prints the content as is, with no quotes, so null
 * shows as the word null.
 */
package com.velronex.guide.android.model.request;

/**
 * 意见反馈请求.
 */
public class MsgFeedbackData {

    public String content;

    public MsgFeedbackData(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "MsgFeedbackData{" +
                "content=" + content +
                '}';
    }
}
