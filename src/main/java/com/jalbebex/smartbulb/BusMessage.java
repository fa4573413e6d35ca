/*
 * Pairs an integer message code, such as the constants below, with an optional integer value. Both
 * are fixed at construction.
 */
package com.jalbebex.smartbulb;

public class BusMessage {
    public static final int  BluetoothConnected = 1000;
    public static final int  BluetoothDisConnect = 1001;
    public static final int  PermissionIsOk = 1003;
    public static final int MusicListUpdate = 1004;
    private int messageCode;
    private int messageValue;

    public int getMessageCode() {
        return messageCode;
    }

    public int getMessageValue() {
        return messageValue;
    }

    public BusMessage (int mess,int messValue){
        messageValue = messValue;
        messageCode = mess;
    }

    /**
     * Leaves messageValue at 0.
     */
    public  BusMessage (int mess){
        messageCode = mess;
    }
}
