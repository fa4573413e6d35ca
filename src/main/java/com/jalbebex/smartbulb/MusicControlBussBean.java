/*
 * Carries a single integer message code that is set at construction and has no setter.
 */
package com.jalbebex.smartbulb;

public class MusicControlBussBean {
    private int messageCode;

    public int getMessageCode() {
        return messageCode;
    }

    public MusicControlBussBean(int messageCode) {
        this.messageCode = messageCode;
    }
}
