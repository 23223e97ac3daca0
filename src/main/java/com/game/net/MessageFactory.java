/*
 * Builds a preset Message2 for a sender code from 0 to 7, passing the code as type together with a
 * fixed id and kind; codes 2, 3 and 5 get id 0 and the rest get id -1.
 */
package com.game.net;

public class MessageFactory {

    public static Message2 create(int sender) {
        Message2 message = null;
        int id = -1;
        switch (sender) {
            case 0:
                message = new Message2(sender, id, -1);
                break;
            case 1:
                message = new Message2(sender, id, 1);
                break;
            case 2:
                message = new Message2(sender, 0, -1);
                break;
            case 3:
                message = new Message2(sender, 0, -1);
                break;
            case 4:
                message = new Message2(sender, id, 2);
                break;
            case 5:
                message = new Message2(sender, 0, 3);
                break;
            case 6:
                message = new Message2(sender, id, 4);
                break;
            case 7:
                message = new Message2(sender, id, 5);
                break;
        }
        // A code outside 0 to 7 matches no case, so null is returned.
        return message;
    }
}
