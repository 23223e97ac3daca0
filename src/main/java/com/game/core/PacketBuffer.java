/*
 * Builds or parses a message. The no-argument constructor collects written chunks for toBytes, and
 * the array constructor reads ints and strings in order from a moving position. A string is an int
 * byte count followed by its bytes in the platform default charset.
 */
package com.game.core;

import java.util.Vector;

public class PacketBuffer {
    private byte[] data;
    private int position;
    private Vector<byte[]> chunks;
    /**
     * Byte count of all chunks, not counting the 4-byte prefix that toBytes adds.
     */
    private int length;
    
    public PacketBuffer(){
        chunks = new Vector<byte[]>();      
    }
    
    public PacketBuffer(byte[] dt){
        data = dt;
        position = 0;       
    }
    
    private void putInt(byte[] buffer,int v){
        byte[] tmp = ByteUtils.intToBytes(v);
        putBytes(buffer,tmp);
    }
    
    private void putBytes(byte[] buffer,byte[] tmp){
        for(int i = 0;i < tmp.length;++i){
            buffer[position] = tmp[i];
            ++position;
        }   
    }
    
    public int readInt(){
        int result = ByteUtils.bytesToInt(data,position);
        position +=4;
        return result;      
    }
    
    public void writeInt(int v){
        byte[] tmp = ByteUtils.intToBytes(v);
        chunks.add(tmp);
        length+=4;      
    }
    
    public void writeString(String v){
        byte[] tmp = v.getBytes();
        int tmplen = tmp.length;
        this.writeInt(tmplen);
        chunks.add(tmp);
        length += tmplen;       
    }
    
    public String readString(){
        int len = readInt();
        String result = new String(data,position,len);
        position+=len;
        return result;      
    }
    
    // length prefix followed by all written chunks
    public byte[] toBytes(){
        // writeString("ab") with a two-byte encoding adds 4 plus 2, so length is 6 and the buffer
        // is 10 bytes; filling starts at position, which is 0 in write mode.
        byte[] buffer = new byte[length + 4];
        putInt(buffer,length);
        for(int i = 0;i < chunks.size();++i){
            byte[] tmp = chunks.get(i);
            putBytes(buffer,tmp);
        }
        return buffer;
    }
}
