/*
 * Pairs a target device with the message sent to it or received from it, stamping the message's
 * target with the device id at construction; the id, address and type accessors read straight
 * through to the device and the message.
 */
package com.game.net;

public class PendingRequest {

    private Device device;
    private Message2 message;

    public PendingRequest(Device device, Message2 message) {
        this.device = device;
        this.message = message;
        this.message.setTarget(device.getId());
    }

    public Device getDevice() {
        return device;
    }

    public void setMessageId(int id) {
        message.setId(id);
    }

    /**
     * Swaps the message without restamping its target.
     */
    public void setMessage(Message2 message) {
        this.message = message;
    }

    public Message2 getMessage() {
        return message;
    }

    public String getAddress() {
        return device.getAddress();
    }

    public int getDeviceId() {
        return device.getId();
    }

    public int getType() {
        return message.getType();
    }

    public int getMessageId() {
        return message.getId();
    }
}
