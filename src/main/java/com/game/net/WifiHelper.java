/*
 * Runs the game's TCP link on port 9907 for either the hosting phone (host, mode 1) or a joining
 * one (start, mode 0). Both launch run on a new thread, which accepts one connection at a time,
 * maps the remote IP to a Device, reads a length-prefixed Message2, lets the listener build a
 * reply through restore and writes it back. sendMessage is the outgoing side: one short connection
 * per request, answered by one reply. The devices and players maps, keyed by player id, are shared
 * between that thread and callers, and every method that changes them except host is synchronized.
 * setListener must come before start or host, because failures report through the listener.
 */
package com.game.net;

import com.game.core.ByteUtils;

import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.util.SparseArray;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class WifiHelper implements Runnable {
    private WifiManager wifiManager;

    /**
     * 0 for a joining client and 1 for the host; deviceFor reads it to choose between the fixed id
     * 1 and the next free id.
     */
    private int mode;
    private ServerSocket serverSocket;
    private Thread thread;
    private boolean running;
    private StateListener listener;

    private SparseArray<PendingRequest> requests;
    private SparseArray<Item> players;
    private SparseArray<Device> devices;

    /**
     * Finds the device whose address equals target and marks it state 1; otherwise it creates one.
     * For example, a host whose devices hold ids 2 and 4 gives a new address id 3, while a client
     * stores every new address under id 1, replacing any device already there.
     */
    private synchronized Device deviceFor(String target) {
        Device device;
        int id;
        String address;
        for (int i = 0; i < devices.size(); i++) {
            device = devices.valueAt(i);
            address = device.getAddress();
            if (address.equals(target)) {
                device.setState(1);
                return device;
            }
        }
        device = createDevice(target);
        if (mode == 0) {
            //client
            id = 1;
            device.setId(id);
            devices.put(id, device);
            return device;
        }
        //server assigns the next free id
        id = nextFreeId(devices);
        device.setId(id);
        devices.put(id, device);
        id++;
        return device;
    }

    /**
     * Returns the smallest key from 2 upward that has no entry; the loop ends with a negative
     * value only if the count overflows past Integer.MAX_VALUE.
     */
    private static int nextFreeId(SparseArray s) {
        int i = 2;
        if (i >= 0) {
            do {
                if (s.get(i) == null) {
                    return i;
                } else {
                    i++;
                }
            } while (i >= 0);
        }
        return i;
    }

    /**
     * Keys the device on the peer's IP text, so every connection from the same IP resolves to the
     * same Device.
     */
    private Device deviceOf(Socket client) {
        String target = client.getInetAddress().getHostAddress();
        return deviceFor(target);
    }

    private Device createDevice(String target) {
        Device device = new Device();
        device.setState(1);
        device.setAddress(target);
        return device;
    }

    private static String ipToString(int ip) {
        StringBuilder sb = new StringBuilder();
        sb.append((ip & 0x000000FF)).append('.');
        sb.append((ip & 0x0000FF00) >> 8).append('.');
        sb.append((ip & 0x00FF0000) >> 16).append('.');
        sb.append((ip >> 24) & 0xFF);
        return sb.toString();
    }

    /**
     * Expects a four-byte length, decoded by ByteUtils, then that many payload bytes; a length of
     * 0 yields an empty array, which decode turns into a message with id 1.
     */
    private Message2 readMessage(BufferedInputStream bis) throws IOException {
        Message2 message = new Message2();
        byte[] data = readPayload(bis, 4);
        int length = ByteUtils.toInt(data);
        if (length < 0) {
            throw new IOException("Invalid message length: " + length);
        }
        data = readPayload(bis, length);
        message.decode(data);
        return message;
    }

    /**
     * Loops because one read can return fewer bytes than asked, copying at most 8192 at a time.
     * Initial capacity is capped at 8192 so a large claimed length allocates nothing up front. A
     * stream that ends early raises EOFException naming how many bytes arrived.
     */
    private static byte[] readPayload(BufferedInputStream bis, int length) throws IOException {
        byte[] buf = new byte[8192];
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, buf.length));
        int remaining = length;
        while (remaining > 0) {
            int n = bis.read(buf, 0, Math.min(buf.length, remaining));
            if (n < 0) {
                throw new EOFException("Message ended after " + (length - remaining) + " of " + length + " bytes");
            }
            out.write(buf, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    /**
     * Copies the player map for one recipient: with target 3, player 3 gets type 1 and all others
     * get type 2. Only id, address and name are copied; color and the rest stay at their defaults.
     */
    public SparseArray<Item> playersFor(int target) {
        SparseArray<Item> map = new SparseArray<>();
        for (int i = 0; i < players.size(); i++) {
            Item e = players.valueAt(i);
            int id = e.getId();

            Item item = new Item();
            item.setId(id);
            item.setAddress(e.getAddress());
            item.setName(e.getName());
            if (target == id) {
                item.setType(1);
            } else {
                item.setType(2);
            }

            map.put(id, item);
        }
        return map;
    }

    /**
     * Connects to the device's address with a 2000 ms timeout, writes the request and waits for
     * one reply. On any IOException the request object itself is returned with id 1 and the
     * listener gets notifyChangedAt(1), so id 1 marks failure, the same id decode gives an empty
     * reply.
     */
    public Message2 sendMessage(PendingRequest pr) {
        Message2 reply;
        BufferedInputStream bis = null;
        DataOutputStream dos = null;
        Socket socket = null;

        Message2 request = pr.getMessage();
        String address = pr.getAddress();
        try {
            socket = new Socket();
            socket.bind(null);
            socket.connect((new InetSocketAddress(address, 9907)), 2000);
            bis = new BufferedInputStream(socket.getInputStream());
            dos = new DataOutputStream(socket.getOutputStream());
            dos.write(request.toBytes());
            dos.flush();
            reply = readMessage(bis);
        } catch (IOException e) {
            Log.v("TEST", "sendMessage e:" + e.toString());
            reply = request;
            reply.setId(1);
            listener.notifyChangedAt(1);
        } finally {
            try {
                if (bis != null) {
                    bis.close();
                }
                if (dos != null) {
                    dos.close();
                }
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return reply;
    }

    /**
     * Mode is set before deviceFor so that the host's DHCP server address is stored as device id
     * 1.
     */
    public void start() {
        mode = 0;
        String address;
        DhcpInfo info = wifiManager.getDhcpInfo();
        int ip = info.serverAddress;
        address = ipToString(ip);
        deviceFor(address);
        running = true;
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Takes the address from the device already registered under id, so deviceFor must have stored
     * that id first, or devices.get returns null.
     */
    public synchronized void addPlayer(int id, String name, int color) {
        Item newItem = new Item();
        newItem.setType(2);
        newItem.setId(id);
        newItem.setName(name);
        newItem.setColor(color);
        Device device = devices.get(id);
        newItem.setAddress(device.getAddress());
        players.put(id, newItem);
    }

    /**
     * Replaces the player map and rebuilds the device table from it. Entries of type 1, which
     * playersFor gives to the recipient, are removed from devices. Id 1 is left as start
     * registered it, and every other id gets its device created or its address updated.
     */
    public synchronized void setPlayers(SparseArray<Item> nextPlayers) {
        players = nextPlayers;
        for (int i = 0; i < nextPlayers.size(); i++) {
            Item item = nextPlayers.valueAt(i);
            int id = item.getId();
            String address = item.getAddress();
            if (item.getType() == 1) {
                devices.remove(id);
            } else if (id != 1) {
                Device device = devices.get(id);
                if (device == null) {
                    device = createDevice(address);
                } else {
                    device.setAddress(address);
                }
                device.setId(id);
                devices.put(id, device);
            }
        }
    }

    public void setListener(StateListener listener) {
        this.listener = listener;
    }

    /**
     * Closing serverSocket makes a blocked accept throw, and with running false the loop in run
     * then ends; devices and players are cleared even when nothing was running.
     */
    public synchronized void stop() {
        if (running) {
            running = false;
            try {
                if (serverSocket != null) {
                    serverSocket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.v("TEST", "stop e:" + e);
            }
        }
        devices.clear();
        players.clear();
    }

    /**
     * Unlike start, this registers no device for the host itself; the host exists only as player
     * 1, and joining devices receive ids from 2 upward through deviceFor.
     */
    public void host(String name, int color) {
        mode = 1;
        String address;
        DhcpInfo info = wifiManager.getDhcpInfo();
        int ip = info.serverAddress;
        address = ipToString(ip);
        //the host always takes id 1
        int id = 1;
        Item newItem = new Item();
        newItem.setId(id);
        newItem.setType(1);
        newItem.setAddress(address);
        newItem.setName(name);
        newItem.setColor(color);
        players.put(id, newItem);

        //start accepting connections
        running = true;
        thread = new Thread(this);
        thread.start();
    }

    public SparseArray<PendingRequest> getRequests() {
        return requests;
    }

    public SparseArray<Device> getDevices() {
        return devices;
    }

    public WifiHelper(WifiManager wifiManager) {
        mode = 0;
        players = new SparseArray<>();
        devices = new SparseArray<>();
        requests = new SparseArray<>();
        this.wifiManager = wifiManager;
    }

    public boolean isRunning() {
        return running;
    }

    public SparseArray<Item> getPlayers() {
        return players;
    }

    /**
     * If port 9907 cannot be opened, the listener gets notifyChangedAt(0) and the loop never runs;
     * otherwise connections are served one after another on this thread until running is false.
     */
    @Override
    public void run() {
        Socket client = null;
        BufferedInputStream bis = null;
        DataOutputStream dos = null;
        serverSocket = null;
        try {
            serverSocket = new ServerSocket(9907);
        } catch (IOException e) {
            Log.v("TEST", "serverSocket e:" + e.toString());
            listener.notifyChangedAt(0);
        }
        while (running && (serverSocket != null)) {
            try {
                client = serverSocket.accept();
                bis = new BufferedInputStream(client.getInputStream());
                dos = new DataOutputStream(client.getOutputStream());
                Device device = deviceOf(client);
                Message2 request = readMessage(bis);
                int targetId = request.getTarget();
                PendingRequest pr = new PendingRequest(device, request);
                // Clearing the id to -1 leaves it to the listener's restore to set 0 when it
                // supplies a reply; any other id falls back to the factory message for sender 0, a
                // header-only reply with kind -1.
                pr.setMessageId(-1);
                pr = listener.restore(pr);
                int messageId = pr.getMessageId();
                Message2 response;
                //reply with the listener's message, or a default one
                if (messageId == 0) {
                    response = pr.getMessage();
                } else {
                    messageId = 0;
                    response = MessageFactory.create(messageId);
                }

                response.setTarget(targetId);
                dos.write(response.toBytes());
                dos.flush();
            } catch (IOException e) {
                e.printStackTrace();
                Log.v("TEST", "run e:" + e.toString());
            } finally {
                try {
                    if (bis != null) {
                        bis.close();
                    }
                    if (dos != null) {
                        dos.close();
                    }
                    if (client != null) {
                        client.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
