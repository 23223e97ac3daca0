/*
 * Wraps the Android WifiManager for a game. It scans and lists nearby networks, adds, connects,
 * disables and removes saved station profiles, and turns a hotspot on or off through methods
 * looked up by name via reflection. As a BroadcastReceiver, each onReceive rebuilds the network
 * list from the latest scan and tells the current scene. Hotspot settings are held in ssid,
 * password, keyManagement and securityType; loadApConfig or the setters fill them, and
 * startAccessPoint reads them. When no profile can be found or removed, an empty message is posted
 * to the bean's handler.
 */
package com.game.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.AuthAlgorithm;
import android.net.wifi.WifiConfiguration.GroupCipher;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiConfiguration.PairwiseCipher;
import android.net.wifi.WifiConfiguration.Protocol;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.game.core.GameBean;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.BitSet;
import java.util.List;
import java.util.Vector;

public class WifiController extends BroadcastReceiver 
{
	//wifi
	private WifiManager wifiManager;
	private WifiHelper helper;
	//ap
	private String ssid="";
	private String password="";
	private String keyManagement="";
	private int securityType;
	//service
	private Context context;
	private GameBean bean;
	//scan result
	private List<ScanResult> scanResults;
	private Vector<ListItem> networks;
	/**
	 * Parallel to securityNames by index: a prefix found in a capabilities string selects the name
	 * at the same index, and the extra fifth name is the fallback.
	 */
	private static final String[] securityPrefixes = { "WPA-", "WPA2-", "EAP", "WEP" };
	private static final String[] securityNames = { "WPA", "WPA2", "EAP", "WEP", "OPEN" };
	
	public WifiController(GameBean bean)
	{
		this.bean=bean;
		this.context=bean.getAppContext();
		this.wifiManager=(WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		this.helper=new WifiHelper(wifiManager);
	}
	
	/**
	 * A profile matches when its SSID equals the given one wrapped in double quotes, as
	 * WifiConfiguration stores it, and one key-management bit test passes: bit 0 for an OPEN or
	 * WEP name, bit 2 for an EAP name, or bit 1 for any name. The first match in the configured
	 * list is returned, otherwise null.
	 */
	public WifiConfiguration findConfiguration(String ssid, String securityName)
	{
		List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
		WifiConfiguration profile=null;
		
		for (int i = 0; i < list.size(); i++) 
		{
			profile=list.get(i);			
			if(profile.SSID.equals("\""+ssid+"\"")&&(	
					(securityName.contains("OPEN")&&profile.allowedKeyManagement.get(0))||
					(securityName.contains("WEP")&&profile.allowedKeyManagement.get(0))||
					(securityName.contains("EAP")&&profile.allowedKeyManagement.get(2))||
					(profile.allowedKeyManagement.get(1))
				))
			{
				return profile;
			}
		}

		return null;
	}
	
	public NetworkProfile createProfile(ListItem item)
	{
		WifiInfo info=wifiManager.getConnectionInfo();
		String ssid=item.getSsid();		
		String securityName=this.securityNameOf(item.getCapabilities());
		
		NetworkProfile profile=new NetworkProfile();
		profile.setSsid(ssid);
		
		if( ("\""+ssid+"\"").equals(info.getSSID())&&info.getSupplicantState().equals(SupplicantState.COMPLETED))		
		{
			profile.setConnected(true);
		}
		
		WifiConfiguration configuration=this.findConfiguration(ssid, securityName);
		if(configuration!=null)
		{
			profile.setSaved(true);
		}
		
		profile.setKeyManagement(securityName);
		return profile;
	}
	
	/**
	 * Returns the KeyMgmt.strings name of the lowest set bit, or "NONE" if no bit is set. It also
	 * stores that bit's index in securityType, which startAccessPoint reads later.
	 */
	public String getKeyManagementName(WifiConfiguration profile)
	{
		BitSet set=profile.allowedKeyManagement;
		Log.v("TEST", "KeyMgmt:"+set.toString());
		for(int i=0;i<KeyMgmt.strings.length;i++)
		{
			if(set.get(i))
			{
				this.securityType=i;
				return KeyMgmt.strings[i];
			}
		}		
		return "NONE";
	}

	/**
	 * When enabling, station Wi-Fi is turned off first, then setWifiApEnabled is invoked by
	 * reflection. The result is an empty string on success, otherwise error text: a fixed message
	 * if the call returns false, or the exception text, plus the cause's message for an
	 * InvocationTargetException.
	 */
	public String setApEnabled(boolean enabled, WifiConfiguration profile)
	{
		String error="";
		
		if(enabled)
		{			
			this.setWifiEnabled(false);
		}
		
		Boolean result=false;
		try 
		{
			Method method = wifiManager.getClass().getMethod("setWifiApEnabled",WifiConfiguration.class, boolean.class);
			result = (Boolean) method.invoke(wifiManager, profile, enabled);
			if(!result){
				error="wifi create false!!";
			}

		} 
		catch (NoSuchMethodException e) 
		{
			e.printStackTrace();
			Log.v("TEST","setWifiApEnabled 0:" + e);
			error=e.toString();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
			Log.v("TEST","setWifiApEnabled 1:" + e);
			error=e.toString();
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
			Log.v("TEST","setWifiApEnabled 2:" + e);
			error=e.toString();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
			Log.v("TEST","setWifiApEnabled 3:" + e.getTargetException().getMessage());
			error=e.toString()+" "+e.getTargetException().getMessage();
		}	
		
		return error;
	}
	
	public void setSecurityType(int myType)
	{
		securityType=myType;
	}
	
	/**
	 * Uses the saved profile if one matches; otherwise it adds one from the profile's password and
	 * key management and looks it up again. It then disconnects, enables that network while
	 * disabling the others, and reconnects.
	 */
	public void connect(NetworkProfile profile)
	{
		String ssid=profile.getSsid();
		WifiConfiguration conf=findConfiguration(ssid, profile.getKeyManagement());
		if(conf==null)
		{
			this.addNetwork(profile.getSsid(), profile.getPassword(), profile.getKeyManagement());
			conf=findConfiguration(ssid, profile.getKeyManagement());
		}
		wifiManager.disconnect();		
		wifiManager.enableNetwork(conf.networkId, true);
		wifiManager.reconnect();
	}
	
	public void setPassword(String p)
	{
		this.password=p;
	}
	
	/**
	 * Only "OPEN" and "WEP" (any case) get their own setup. Every other type, such as "WPA/WPA2"
	 * or "EAP" from securityNameOf, is saved as a pre-shared-key network allowing TKIP and CCMP
	 * over both WPA and RSN. SSID and key are wrapped in double quotes.
	 */
	public void addNetwork(String ssid, String pass, String type)
	{
		WifiConfiguration p = new WifiConfiguration();
		
		if (type.equalsIgnoreCase("OPEN"))
		{
			p.SSID = "\"" + ssid + "\"";
			p.allowedKeyManagement.set(KeyMgmt.NONE);
			wifiManager.addNetwork(p);
		} 
		else if (type.equalsIgnoreCase("WEP"))
		{
			p.SSID = "\"" + ssid + "\"";
			p.wepKeys[0] = "\"" + pass + "\"";
			p.wepTxKeyIndex = 0;
			p.allowedKeyManagement.set(KeyMgmt.NONE);
			p.allowedGroupCiphers.set(GroupCipher.WEP40);
			wifiManager.addNetwork(p);
		} 
		else 
		{
			p.SSID = "\"" + ssid + "\"";
			p.preSharedKey = '\"' + pass + '\"';
			p.hiddenSSID = false;
			p.status = WifiConfiguration.Status.ENABLED;
			p.allowedGroupCiphers.set(GroupCipher.TKIP);
			p.allowedGroupCiphers.set(GroupCipher.CCMP);
			p.allowedKeyManagement.set(KeyMgmt.WPA_PSK);
			p.allowedPairwiseCiphers.set(PairwiseCipher.TKIP);
			p.allowedPairwiseCiphers.set(PairwiseCipher.CCMP);
			p.allowedProtocols.set(Protocol.RSN);
			p.allowedProtocols.set(Protocol.WPA);
			wifiManager.addNetwork(p);
		}
	}
	
	public void setWifiEnabled(boolean enabled)
	{
		wifiManager.setWifiEnabled(enabled);
	}
	
	/**
	 * Any reflection failure, including the method being absent, is logged and reported as false.
	 */
	public boolean isApEnabled()
	{
		boolean result=false;
		try {  
		    Method method = wifiManager.getClass().getMethod("isWifiApEnabled");  
		    method.setAccessible(true);  
		    result = (Boolean) method.invoke(wifiManager);  
		} catch (Exception e) {  
			Log.v("TEST",e.toString());
			result=false;
		}  
		return result;
	}
	
	public void startScan()
	{
		wifiManager.startScan();
	}
	
	/**
	 * When no saved profile matches, posts empty message 11 to the bean's handler and returns
	 * without touching the manager.
	 */
	public void disableNetwork(NetworkProfile profile)
	{
		WifiConfiguration conf=findConfiguration(profile.getSsid(), profile.getKeyManagement());
		if(conf==null)
		{
			bean.getHandler().sendEmptyMessage(11);
			return;
		}
		wifiManager.disableNetwork(conf.networkId);
	}
	
	public void setSsid(String ssid)
	{
		this.ssid=ssid;
	}
	
	public void loadApConfig()
	{
		try 
		{
			Method method=wifiManager.getClass().getMethod("getWifiApConfiguration");
			WifiConfiguration conf=(WifiConfiguration)method.invoke(wifiManager);
			this.ssid=conf.SSID;
			this.password=conf.preSharedKey;
			this.keyManagement=this.getKeyManagementName(conf);
		} 
		catch (NoSuchMethodException e) 
		{
			e.printStackTrace();
		} 
		catch (InvocationTargetException e) 
		{
			e.printStackTrace();
		} 
		catch (IllegalAccessException e) 
		{
			e.printStackTrace();
		}
	}
	
	public void removeNetwork(NetworkProfile profile)
	{
		WifiConfiguration conf=this.findConfiguration(profile.getSsid(), profile.getKeyManagement());

		if(conf==null || !wifiManager.removeNetwork(conf.networkId))			
		{
			bean.getHandler().sendEmptyMessage(11);			
		}
	}
	
	public void setKeyManagement(String keyManagement)
	{
		this.keyManagement=keyManagement;
	}
	
	/**
	 * Appends a name for each prefix found, in array order, joined by "/". For example
	 * "[WPA-PSK-CCMP][WPA2-PSK-CCMP][ESS]" contains "WPA-" and "WPA2-" and yields "WPA/WPA2",
	 * while "[ESS]" matches no prefix and yields "OPEN".
	 */
	public String securityNameOf(String str)
	{
		String securityName="";
		for(int i=0; i<securityPrefixes.length; i++)
		{
			if(str.contains(securityPrefixes[i]))
			{				
				if(securityName.length()!=0)
				{	
					securityName+="/";
				}
				securityName+=securityNames[i];
			}
		}
		if(securityName.length()==0)
		{
			securityName= securityNames[4];
		}
		return securityName;
	}
	
	/**
	 * securityType 0 builds an open hotspot, 1 a WPA_PSK one, and any other value a WPA2 one. ssid
	 * and password are used as stored, with no quotes added.
	 */
	public void startAccessPoint()
	{
		WifiConfiguration profile;
		
		if(securityType==0)
		{
			profile = new WifiConfiguration();
			profile.SSID = ssid;		
			profile.allowedKeyManagement.set(KeyMgmt.NONE);
		}
		else if(securityType==1)
		{
			profile = new WifiConfiguration();
			profile.SSID = ssid;	
			profile.preSharedKey=password;
			profile.allowedAuthAlgorithms.set(AuthAlgorithm.OPEN); 
			profile.allowedProtocols.set(Protocol.RSN); 
			profile.allowedProtocols.set(Protocol.WPA); 
			profile.allowedKeyManagement.set(KeyMgmt.WPA_PSK);
			profile.allowedPairwiseCiphers.set(PairwiseCipher.TKIP);
			profile.allowedPairwiseCiphers.set(PairwiseCipher.CCMP); 
			profile.allowedGroupCiphers.set(GroupCipher.CCMP); 
			profile.allowedGroupCiphers.set(GroupCipher.TKIP); 
		}
		else
		{
			profile = new WifiConfiguration();
			profile.SSID = ssid;	
			profile.preSharedKey=password;
			profile.allowedAuthAlgorithms.set(AuthAlgorithm.OPEN); 
			profile.allowedProtocols.set(Protocol.RSN); 
			profile.allowedProtocols.set(Protocol.WPA); 
			// Picks the first KeyMgmt name containing "WPA2" and uses its index as the
			// key-management bit; if no name contains it, the index stays 0.
			String values[]= KeyMgmt.strings;
			int keyManagementCode=0;
			for(int i=0;i<values.length;i++)
			{
				if(values[i].contains("WPA2"))
				{
					keyManagementCode=i;
					break;
				}
			}
			profile.allowedKeyManagement.set(keyManagementCode);
			profile.allowedPairwiseCiphers.set(PairwiseCipher.TKIP);
			profile.allowedPairwiseCiphers.set(PairwiseCipher.CCMP); 
			profile.allowedGroupCiphers.set(GroupCipher.CCMP); 
			profile.allowedGroupCiphers.set(GroupCipher.TKIP); 
		}

		setApEnabled(true, profile);
	}

	public boolean isWifiEnabled()
	{
		return wifiManager.isWifiEnabled();
	}
	
	public WifiHelper getHelper()
	{
		return helper;
	}
	
	public String getPassword()
	{
		return (password==null)?"":password;
	}
	
	/**
	 * Unlike getPassword, which turns null into an empty string, this shows null as the text
	 * "null".
	 */
	public String getPasswordForDisplay()
	{
		return (password==null)?"null":password;
	}
	
	public String getSsid()
	{
		return ssid;
	}
	
	public String getKeyManagement()
	{
		return keyManagement;
	}
	
	/**
	 * Maps the stored key-management name to the codes startAccessPoint takes as securityType:
	 * "WPA_PSK" to 1, "WPA2_PSK" to 2, anything else to 0.
	 */
	public int getKeyManagementCode()
	{
		if(keyManagement.equals("WPA_PSK"))
		{
			return 1;
		}
		else if(keyManagement.equals("WPA2_PSK"))
		{
			return 2;
		}
		else
		{
			return 0;
		}
	}
	
	public int getSecurityType()
	{
		return securityType;
	}
	
	/**
	 * Builds a new Vector and only then assigns it, so a caller holding an earlier list from
	 * getNetworks keeps a complete one. Only the item whose quoted SSID equals the current
	 * connection's SSID gets the supplicant state.
	 */
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE); 
        scanResults = wifiManager.getScanResults();
        WifiInfo info=wifiManager.getConnectionInfo();
        
		Vector<ListItem> vctNetwork=new Vector<ListItem>();
		for(int i=0;i<scanResults.size();i++)
		{
			ScanResult result=scanResults.get(i);
			ListItem item=new ListItem();
			item.setSsid(result.SSID);
			item.setCapabilities(result.capabilities);
			
			// Scales the raw signal strength into one of 6 levels, 0 to 5.
			int level=WifiManager.calculateSignalLevel(result.level, 6);
			item.setLevel(level);
			
			if(("\""+result.SSID+"\"").equals(info.getSSID()))
			{
				item.setState(info.getSupplicantState());
			}
			vctNetwork.add(item);
		}		
		networks=vctNetwork;
		
		bean.getCurrentScene().onTimer(1);
	}

	public Vector<ListItem> getNetworks() 
	{
		return networks;
	}
	
	/**
	 * Reads the list from the last onReceive, so it reports whether the last scan saw a network in
	 * the COMPLETED supplicant state.
	 */
	public boolean isConnected()
	{
		for(int i=0;i<networks.size();i++)
		{
			SupplicantState state=networks.get(i).getState();
			if(state!=null && state.equals(SupplicantState.COMPLETED))
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Station Wi-Fi is turned off before the hotspot; setApEnabled with false skips its own Wi-Fi
	 * step and passes a null configuration.
	 */
	public void stopAll()
	{
		if(this.isWifiEnabled())
		{
			setWifiEnabled(false);
		}
		if(this.isApEnabled())
		{
			setApEnabled(false,null);
		}
	}
}
