/*
 * Runs a worker thread that, every 200 ms while the Wi-Fi helper is running, pings known devices
 * and sends each device's queued request. The devices and pendingRequests maps come from
 * WifiHelper in start, so start must come before the other methods. The worker, enqueue and
 * removeDevice share one lock over those maps. onReset ends the worker's loop after its current
 * pass.
 */
package com.game.net;

import android.graphics.Canvas;
import android.util.Log;
import android.util.SparseArray;

import com.game.core.GameBean;
import com.game.core.GameScene;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.locks.ReentrantLock;

public class PingMonitor extends GameScene implements Runnable
{
	private StateListener listener;
	private volatile boolean running=false;
	public SparseArray<Device> devices;
	public SparseArray<PendingRequest> pendingRequests;
	public WifiHelper wifiHelper;
	private int tickCount;
	private ReentrantLock lock;
	private Thread worker;
	
	public PingMonitor(GameBean bean) 
	{
		super(bean);	
		
		wifiHelper=bean.getWifiController().getHelper();
		lock=new ReentrantLock();
	}
	
	public void start(StateListener listener)
	{
		this.listener=listener;
		wifiHelper.setListener(listener);
		
		this.devices=wifiHelper.getDevices();
		this.pendingRequests=wifiHelper.getRequests();
		
		// set before the worker starts so its loop does not exit immediately
		running=true;

		worker=new Thread(this);
		worker.start();
	}

	// checks device reachability once every 20 ticks
	private void pollDevices()
	{
		// With tickCount starting at 0, the first 20 calls only count up and the 21st pings, then
		// the count resets. At 200 ms per pass, devices are checked about every 4.2 s plus the
		// time the pings take.
		if(tickCount<20)
		{
			tickCount++;
			return;
		}
		
		for(int i=0;i<devices.size();i++)
		{
			try
			{
				Device device=devices.valueAt(i);
				// Each ping may wait up to 1000 ms under the worker's lock, so enqueue and
				// removeDevice block until all devices are checked; state 1 means reachable and 2
				// unreachable.
				boolean reachable=InetAddress.getByName(device.getAddress()).isReachable(1000);
				if(reachable)
				{
					device.setState(1);
				}
				else
				{
					device.setState(2);
				}
			}
			catch (UnknownHostException e)
			{
				e.printStackTrace();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
		listener.notifyChanged();
		
		tickCount=0;
	}

	public void enqueue(Message2 msg)
	{
		lock.lock();
		int deviceId=msg.getTarget();
		Device device=devices.get(deviceId);
		if(device!=null)
		{
			PendingRequest newRequest=new PendingRequest(device, msg);
			// Only one request per device is kept: a new message replaces the pending one after
			// both types are logged, and messages for unknown device ids are dropped.
			if(pendingRequests.get(deviceId)!=null)
			{
				Log.v("TEST", "Message repeat no:"+deviceId+" state:"+msg.getType()+" perState:"+pendingRequests.get(deviceId).getType());
				pendingRequests.put(deviceId, newRequest);
			}
			else
			{
				pendingRequests.put(deviceId, newRequest);
			}
		}
		lock.unlock();
	}
	
	@Override
	public void onLeave()
	{	
	}
	
	public void removeDevice(int deviceId)
	{
		lock.lock();
		devices.remove(deviceId);
		pendingRequests.remove(deviceId);
		lock.unlock();
		listener.notifyChanged();
	}
	
	@Override
	public void onEnter()
	{
	}
	
	@Override
	public void onReset()
	{
		running=false;		
	}


	@Override
	public void update(long milistoAdvance)
	{
	}
	
	@Override
	public void draw(Canvas canvas)
	{
	}

	@Override
	public void run() 
	{
		while(running)
		{	
			if(wifiHelper.isRunning())
			{
				lock.lock();
				try
				{
					pollDevices();
					processQueue();
				}
				finally
				{
					lock.unlock();
				}
			}
			
			try 
			{
				Thread.sleep(200);
			} catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	public void broadcastMessage(int state)
	{		
		for(int i=0;i<devices.size();i++)
		{
			int deviceNo=devices.valueAt(i).getId();	
			Message2 msg=MessageFactory.create(state);
			msg.setTarget(deviceNo);			
			this.enqueue(msg);
		}
	}
	
	public void processQueue()
	{
		for(int i=0;i<pendingRequests.size();i++)
		{
			PendingRequest request=pendingRequests.valueAt(i);
			int perDeviceState=request.getDevice().getState();	
			int deviceId=request.getDeviceId();

			// A request is sent only to a device in state 1: listener.suspend is called first, and
			// the send's result replaces the request's message.
			if(perDeviceState==1)
			{
				listener.suspend(request);
				request.setMessage(wifiHelper.sendMessage(request));
			}	
			else
			{
				request.setMessageId(1);
			}
			
			// A message id of 1, whether set for a device not in state 1 or returned by the send,
			// marks the device state 2, resets the id to -1 and keeps the request for a later
			// pass; any other id restores the request and removes it.
			if(request.getMessageId()==1)
			{				
				request.getDevice().setState(2);
				request.setMessageId(-1);
				listener.notifyChanged();
			}
			else
			{
				listener.restore(request);				
				pendingRequests.remove(deviceId);
			}
		}
	}
	
	public boolean isIdle()
	{
		if(pendingRequests.size()==0)
		{
			return true;
		}
		
		// Requests whose device is gone or not in state 1 do not count, so the monitor is idle
		// unless some request targets a reachable device.
		for(int i=0;i<pendingRequests.size();i++)
		{
			int deviceId=pendingRequests.valueAt(i).getDeviceId();
			Device device=devices.get(deviceId);
			if(device!=null && device.getState()==1)
			{
				return false;
			}
		}
		
		return true;
	}

}
