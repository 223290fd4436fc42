/*
 * Keeps one MQTT connection for the app and the set of topics it is subscribed to. The singleton
 * reads its settings from PushServerNode, builds a Paho MqttAndroidClient and a Connection record,
 * stores the record in the Connections registry under clientHandle, and attaches every registered
 * property change listener to it. The subscribe, unsubscribe and fullSubscribe methods look that
 * record up by clientHandle and keep the in-memory topicList in step with the requests sent to the
 * broker, so connect must have stored a connection first. If connecting throws while the client's
 * service is unbound, broadcast receivers are registered that call connect again when the network
 * or the background-data setting returns.
 */
package com.lenovo.mgc.framework.controller.push.peer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import com.lenovo.mgc.context.MgcContextProxy;
import com.lenovo.mgc.framework.controller.push.listener.ConnectionListener;
import com.lenovo.mgc.framework.controller.push.listener.MqttCallbackHandler;
import com.lenovo.mgc.framework.controller.push.listener.ReconnectPushListener;
import com.lenovo.mgc.framework.controller.push.para.PushServerNode;
import com.lenovo.mgc.utils.ConstantUtils;
import com.lenovo.mgc.utils.StringUtils;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;

/**
 * Singleton front end for the push connection; all connection and subscription calls go through
 * one instance obtained from getInstance.
 */
public class Entrance 
{
	/**
	 * Created lazily by getInstance and never reset, so the first caller's Context is the one kept
	 * for all later calls.
	 */
	private static Entrance instance = null;
	static boolean logging = false;
	
	/**
	 * Topics this object believes are subscribed; created in getInstance rather than the
	 * constructor, and changed by each subscribe and unsubscribe variant.
	 */
	private List<String> topicList = null;
    /**
     * Key of the current Connection in the Connections registry; read in the constructor and read
     * again at the start of each connect.
     */
    private String clientHandle = null;
	private Context context = null;
	/**
	 * Holds at most one listener per listener class, because addChangeListener drops same-class
	 * entries; connect registers each of them on every new Connection it builds.
	 */
	private ArrayList<PropertyChangeListener> listeners = new ArrayList<PropertyChangeListener>();
	/**
	 * Set true by the no-argument subscribe and false by the no-argument unsubscribe.
	 */
	public boolean issubscribe = false;
	private PushServerNode pushServerNode = null;
	
	/**
	 * Created and registered only on the first connect failure with an unbound service; the null
	 * check in registerBroadcastReceivers keeps it from being registered twice.
	 */
	private NetworkConnectionIntentReceiver networkConnectionMonitor;
	private BackgroundDataPreferenceReceiver backgroundDataPreferenceMonitor;
	/**
	 * Starts true, so on SDK 14 and above, where the setting is never read, isOnline is not
	 * blocked by it; volatile because the receiver callback and isOnline both touch it.
	 */
	private volatile boolean backgroundDataEnabled = true;
	
	private Entrance(Context context)
	{
		pushServerNode = PushServerNode.getInstance(context);
		this.clientHandle = pushServerNode.getClientHandle();
		this.context = context;
	}
	/**
	 * Double-checked locking: only the first call builds the instance, registers a
	 * ReconnectPushListener and creates topicList; later calls return the same object and ignore
	 * their Context.
	 */
	public static Entrance getInstance(Context context)
	{
		if (instance == null)
		{
			synchronized (Entrance.class)
			{
				if (instance == null)
				{
					instance = new Entrance(context);
					instance.addChangeListener(new ReconnectPushListener(context));
					instance.topicList = new ArrayList<String>();
				}
			}
		}
		return instance;
	}

	/**
	 * Any listener that is the same object or of the same class is removed first, so calling this
	 * twice with two ReconnectPushListener objects leaves one. The listener goes on the current
	 * connection if one exists; connections built later get it from the loop in connect.
	 */
	public void addChangeListener(PropertyChangeListener listener) 
	{
		Iterator<PropertyChangeListener> iter = listeners.iterator();
		while (iter.hasNext()) 
		{
			PropertyChangeListener currListener = iter.next();
			if (listener == currListener|| currListener.getClass().equals(listener.getClass())) 
				iter.remove();
		}
		listeners.add(listener);
		// Register listener with connections
		Connection connection = Connections.getInstance(context).getConnection(clientHandle);
		if ( connection != null)
			connection.registerChangeListener(listener);
	}

	/**
	 * Takes the listener off both the list used by future connects and the connection currently
	 * stored under clientHandle, if any.
	 */
	public void removeChangeListener(PropertyChangeListener listener) 
	{
		listeners.remove(listener);
		Connection currConnection = Connections.getInstance(context).getConnection(clientHandle);
		if ( currConnection != null)
			currConnection.removeChangeListener(listener);
	}
	
	/**
	* Forces the client to reconnect
	*/ 
	public void forceReconnect() {
		// Order matters: the old client is closed and removed before PushServerNode issues a new
		// client id, and connect then builds a client with that new id.
		releaseConnection();
		pushServerNode.renewClientid();
		connect();
	}
		
	/**
	* Releases the client of the connection under clientHandle, if there is one, and removes the
	* connection
	*/
	private void releaseConnection() {
		Connection connection = Connections.getInstance(context).getConnection(clientHandle);
		if (connection != null) {
			MqttAndroidClient androidClient = connection.getClient();
			if (androidClient != null)
			{
				try
				{
					androidClient.unregisterResources();
					androidClient.close();
				}
				catch (Exception e)
				{}
			}
			Connections.getInstance(context).removeConnection(connection);// remove current connection
		}
	}

	/**
	* Connect to the server specified by the current connection object
	*/	
	public void connect() 
	{	
		// Re-read before releaseConnection, so the connection released and the one added below
		// both use the handle PushServerNode now reports.
		clientHandle = pushServerNode.getClientHandle();

		releaseConnection();
		MqttConnectOptions conOpt = new MqttConnectOptions();
		MqttAndroidClient client = Connections.getInstance(context).createClient(context,pushServerNode.getUri(),
				pushServerNode.getClientId());
		Connection connection =new Connection(clientHandle, pushServerNode.getClientId(),
				pushServerNode.getServer(), pushServerNode.getPort(),
				context, client,pushServerNode.isSsl());
		// A new Connection starts with no listeners, so every stored listener is attached again
		// here.
		for (PropertyChangeListener listener : listeners) 
			connection.registerChangeListener(listener);
		// The client id is handed to ConnectionListener as its action argument for the CONNECT
		// result.
		String [] actionArgs = new String[1];
		actionArgs[0] = pushServerNode.getClientId();
		connection.changeConnectionStatus(ConnectionStatus.CONNECTING);
		conOpt.setCleanSession(pushServerNode.isCleanSession());
		conOpt.setConnectionTimeout(pushServerNode.getTimeout());
		conOpt.setKeepAliveInterval(pushServerNode.getKeepalive());
		// Blank username or password is left unset in the options rather than sent as an empty
		// value.
		if (!StringUtils.isBlank(pushServerNode.getUsername()))
			conOpt.setUserName(pushServerNode.getUsername());
		if (!StringUtils.isBlank(pushServerNode.getPassword()))
			conOpt.setPassword((pushServerNode.getPassword()).toCharArray());
		
		ConnectionListener callback = new ConnectionListener(context, ConnectionListener.Action.CONNECT, clientHandle, actionArgs);
		// MqttCallbackHandler receives Paho's callbacks for lost connections, arriving messages
		// and completed deliveries for this handle.
		client.setCallback(new MqttCallbackHandler(context, clientHandle));
		connection.addConnectionOptions(conOpt);
		// Stored in the registry before connect is called, so lookups by clientHandle during and
		// after the attempt find this connection.
		Connections.getInstance(context).addConnection(connection);
		// connect client
		try {
			// Asynchronous: success or failure is reported to the ConnectionListener, not returned
			// here.
			client.connect(conOpt, null, callback);
		}
		catch (MqttException e) 
		{
			Log.e(this.getClass().getCanonicalName(), "MqttException Occured", e);
			// Only an exception with an unbound service sets up the receivers that retry connect;
			// other exceptions are just logged.
			if (!client.isBindedService())
			{
				Log.e(this.getClass().getCanonicalName(), "MQTT 未绑定服务");
				registerBroadcastReceivers();
			}
		}	
	}
	
	/**
	* Disconnects the client specified by the clientHandle 
	*/
	public void disconnect() 
	{
		Connection c = Connections.getInstance(context).getConnection(clientHandle);
		// The status changes to DISCONNECTING only after the disconnect request was accepted; on
		// MqttException the failure is recorded as an action on the connection instead.
		if (c.isConnected()) {
			try {
				c.getClient().disconnect(null, new ConnectionListener(context,ConnectionListener.Action.DISCONNECT, clientHandle));	
				c.changeConnectionStatus(ConnectionStatus.DISCONNECTING);
			}
			catch (MqttException e)	{
			Log.e(this.getClass().getCanonicalName(),  "Failed to disconnect the client with the handle "+ clientHandle, e);
			c.addAction("Client failed to disconnect");
			}	
		}
	}
	
	/**
	* Subscribes to the world topic, the user's own topic and the default group
	*/	
	public void subscribe() 
	{
		// The world and own-user topics are added to topicList before the connection check, so the
		// list grows even when nothing is sent. Example: topicList [mgc/group/5] and user 42
		// becomes [mgc/group/5, mgc/world, mgc/user/42] with a three-entry qos array.
		try {
			issubscribe = true;
			if (!topicList.contains("mgc/world"))
				topicList.add("mgc/world");// 订阅世界
			long userId = MgcContextProxy.getLegcContext(context).getLoginUserId();
			String userTopic = "mgc/user/" + userId;
			if (!topicList.contains(userTopic)) 
				topicList.add(userTopic);// 订阅自己的
			int[] qos = new int[topicList.size()];
			for (int i = 0; i < qos.length; i++) 
				qos[i] = pushServerNode.getQos();
			String[] topics = topicList.toArray(new String[0]);
			MqttAndroidClient client = Connections.getInstance(context).getConnection(clientHandle).getClient();
			// Returning here also skips the default group subscription below, because return
			// leaves the whole method.
			if (client == null || !client.isConnected())
				return;
			// 订阅消息
			client.unsubscribe(topics, null, new ConnectionListener(context,ConnectionListener.Action.UNSUBSCRIBE, clientHandle,topics));
			client.subscribe(topics, qos, null, new ConnectionListener(context, ConnectionListener.Action.SUBSCRIBE,clientHandle, topics));
		}
		catch (MqttSecurityException e) 
		{
			Log.e(this.getClass().getCanonicalName(),"Failed to subscribe to" + pushServerNode.getTopic() + " the client with the handle "+ clientHandle, e);
		}
		catch (MqttException e) 
		{
			Log.e(this.getClass().getCanonicalName(),"Failed to subscribe to" + pushServerNode.getTopic() + " the client with the handle "+ clientHandle, e);
		}
		// 订阅默认群组
		this.subscribeGroup(ConstantUtils.GROUPID);
	}
	
	public void heartbeat()
	{
		try
		{
			MqttAndroidClient client = Connections.getInstance(context).getConnection(clientHandle).getClient();
			// Sent only when a client exists and is connected; errors are logged and not retried.
			if (client != null && client.isConnected())
				client.heartbeat(null, new ConnectionListener(context, ConnectionListener.Action.HEARTBEAT,clientHandle));
		}
		catch (MqttSecurityException e) 
		{
			Log.e(this.getClass().getCanonicalName(),"Failed to heartbeat with the handle "+ clientHandle, e);
		}
		catch (MqttException e) 
		{
			Log.e(this.getClass().getCanonicalName(),"Failed to heartbeat with the handle " + clientHandle, e);
		}
	}
	
	/**
	 * Only topics not yet in topicList are sent. Example: topicList [a, b] and addTopics [b, c]
	 * give oldlen 2, newlen 3; since 1 is less than 2, topics becomes the sublist [c].
	 */
	public void subscribe(List<String> addTopics)
	{
		MqttAndroidClient client = Connections.getInstance(context).getConnection(clientHandle).getClient();
		// Returns only when a client exists and is disconnected.
		if (client != null && !client.isConnected()) return;
		String[] topics = addTopics.toArray(new String[0]);
		int oldlen = topicList.size();
		for(int i = 0; i < topics.length; i++)
		{
			if(!topicList.contains(topics[i]))
			{
				topicList.add(topics[i]);	
			}
		}
		
		int newlen = topicList.size();
		if(newlen > oldlen)
		{
			// 只订阅新增的主题
			if( (newlen - oldlen) < topics.length)
			{
				// When every topic was new, the original array is kept, which holds the same
				// entries as the sublist.
				topics = topicList.subList(oldlen, newlen).toArray(new String[0]);
			}
			try 
			{
				int[] qos = new int[topics.length];
				for (int i = 0; i < qos.length; i++) 
					qos[i] = pushServerNode.getQos();
				client.subscribe(topics, qos, null, new ConnectionListener(context, ConnectionListener.Action.SUBSCRIBE,
						  clientHandle, topics));
			}
			catch (MqttSecurityException e) 
			{
				Log.e(this.getClass().getCanonicalName(),"Failed to subscribe to" + pushServerNode.getTopic() + " the client with the handle "+ clientHandle, e);
			}
			catch (MqttException e) 
			{
				Log.e(this.getClass().getCanonicalName(),"Failed to subscribe to" + pushServerNode.getTopic() + " the client with the handle "+ clientHandle, e);
			}
		}
	}
	
	/**
	 * The topic is mgc/group/<groupId>. It is added to topicList before the request, so it stays
	 * listed even if the request throws, and a later call with the same id sends nothing.
	 */
	public void subscribeGroup(long groupId)
	{
		MqttAndroidClient client = Connections.getInstance(context).getConnection(clientHandle).getClient();
		if (client != null && !client.isConnected()) return;
		String topics = "mgc/group/" + groupId;
		if(!topicList.contains(topics))
		{
			topicList.add(topics);	
			try 
			{
				int qos = pushServerNode.getQos();
				client.subscribe(topics, qos, null, new ConnectionListener(context, ConnectionListener.Action.SUBSCRIBE,
						  clientHandle, topics));
			}
			catch (MqttSecurityException e) 
			{
				Log.e(this.getClass().getCanonicalName(),"Failed to subscribe to" + pushServerNode.getTopic() + " the client with the handle "+ clientHandle, e);
			}
			catch (MqttException e) 
			{
				Log.e(this.getClass().getCanonicalName(),"Failed to subscribe to" + pushServerNode.getTopic() + " the client with the handle "+ clientHandle, e);
			}
		}
	}
	
	/**
	 * Replaces the subscribed set with fullTopics while keeping topics common to both. The
	 * caller's list is changed in place, so it must be mutable. Example: topicList [mgc/world,
	 * mgc/user/7, g1, g2], fullTopics [g2, g3]: g2 is common, g1 is unsubscribed, g3 is
	 * subscribed, and topicList ends as [g3, g2, mgc/world, mgc/user/7].
	 */
	public void fullSubscribe(List<String> fullTopics)
	{
		MqttAndroidClient client = Connections.getInstance(context).getConnection(clientHandle).getClient();
		if (client != null && !client.isConnected()) return;
		// World and user topics are taken out so they are neither unsubscribed nor matched; they
		// are appended again at the end whether or not they were present before.
		if (topicList.contains("mgc/world"))
			topicList.remove("mgc/world");
		long userId = MgcContextProxy.getLegcContext(context).getLoginUserId();
		String userTopic = "mgc/user/" + userId;
		if (topicList.contains(userTopic)) 
			topicList.remove(userTopic);
		Iterator<String> currIter = topicList.iterator();
		List<String>commonTopicList = new ArrayList<String>();
		while(currIter.hasNext())
		{
			String subedTopic = currIter.next();
			boolean isfound = false;
			Iterator<String> subTopics = fullTopics.iterator();
			while(subTopics.hasNext())
			{
				if(subedTopic.equals(subTopics.next()))//相等则将从新订阅中删除
				{
					isfound = true;
					// Removing the match from fullTopics means only topics not yet subscribed are
					// sent in the subscribe step.
					subTopics.remove();
					break;
				}
			}
			if(isfound)
			{
				currIter.remove();//从原有订阅中删除
				commonTopicList.add(subedTopic);//相同者保留订阅
			}
		}
		
		// What remains in topicList here was subscribed but is absent from fullTopics.
		if(topicList.size()>0)
		{
			//取消订阅剩余原是有订阅
			String[] unTopics = topicList.toArray(new String[0]);
			try {
				client.unsubscribe(unTopics, null, new ConnectionListener(context,ConnectionListener.Action.UNSUBSCRIBE, clientHandle,unTopics));
			} catch (MqttSecurityException e) 
			{
				Log.e(this.getClass().getCanonicalName(),"Failed to subscribe to" + pushServerNode.getTopic() + " the client with the handle "+ clientHandle, e);
			} catch (MqttException e) 
			{
				Log.e(this.getClass().getCanonicalName(),"Failed to subscribe to" + pushServerNode.getTopic() + " the client with the handle "+ clientHandle, e);
			}
			// Cleared even when the unsubscribe request threw.
			topicList.clear();//删除原有订阅
		}
		
		//进行新的订阅
		if(fullTopics.size() > 0)
	 	{
			String[] subTopics = fullTopics.toArray(new String[0]);// 订阅消息
			try {
				int[] qos = new int[subTopics.length];
				for (int i = 0; i < qos.length; i++) 
					qos[i] = pushServerNode.getQos();
				client.subscribe(subTopics, qos,null, new ConnectionListener(context, ConnectionListener.Action.SUBSCRIBE, clientHandle, subTopics));
			} catch (MqttSecurityException e) 
			{
				Log.e(this.getClass().getCanonicalName(),"Failed to subscribe to" + pushServerNode.getTopic() + " the client with the handle "+ clientHandle, e);
			} catch (MqttException e) 
			{
				Log.e(this.getClass().getCanonicalName(),"Failed to subscribe to" + pushServerNode.getTopic() + " the client with the handle "+ clientHandle, e);
			}
	 	}
		
		//进行订阅添加
		topicList.addAll(fullTopics);
		topicList.addAll(commonTopicList);
		topicList.add("mgc/world");// 订阅世界
		topicList.add(userTopic);// 订阅自己的
	}
	
	/**
	 * Unsubscribes every tracked topic except mgc/world, which stays in topicList if it was there.
	 * Example: [mgc/world, mgc/user/7, g1] sends [mgc/user/7, g1] and leaves [mgc/world]. If the
	 * request throws, topicList keeps its other entries but without mgc/world.
	 */
	public void unsubscribe()
	{
		issubscribe = false;
		MqttAndroidClient client = Connections.getInstance(context).getConnection(clientHandle).getClient();
		if (client != null && !client.isConnected()) return;
		boolean allInSub = false;
		if(topicList.contains("mgc/world"))
		{
			topicList.remove("mgc/world");
			allInSub = true;
		}
		String[] topics = topicList.toArray(new String[0]);// 取消订阅消息
		try 
		{
			client.unsubscribe(topics, null, new ConnectionListener(context,ConnectionListener.Action.UNSUBSCRIBE, 
					  																clientHandle,topics));
			topicList.clear();
			if(allInSub)
			{
				topicList.add("mgc/world");// 订阅世界
			}
		}
		catch (MqttSecurityException e) 
		{
			Log.e(this.getClass().getCanonicalName(),  "Failed to subscribe to" + pushServerNode.getTopic() + " the client with the handle "+ clientHandle, e);
		}
		catch (MqttException e) 
		{	
			Log.e(this.getClass().getCanonicalName(),  "Failed to subscribe to" + pushServerNode.getTopic() + " the client with the handle "+ clientHandle, e);		
		}
	}
	
	/**
	 * Entries are removed from topicList only after the unsubscribe request is accepted; a topic
	 * listed more than once in topicList is removed each time, since every entry is checked.
	 */
	public void unsubscribe(List<String> topics)
	{
		MqttAndroidClient client = Connections.getInstance(context).getConnection(clientHandle).getClient();
		if (client != null && !client.isConnected()) return;
		String[] untopics = topics.toArray(new String[0]);
		try 
		{
			// ConnectionListener receives a one-element array whose element is null rather than
			// the topic names.
			String[] additionArgs = new String[1];
			client.unsubscribe(untopics, null, new ConnectionListener(context,ConnectionListener.Action.UNSUBSCRIBE, 
									clientHandle,additionArgs));
			Iterator<String> it = topicList.iterator();
			while(it.hasNext())
			{
				String topic = it.next();
				for(int i = 0; i < untopics.length; i++)
				{
					if(topic.equals(untopics[i]))
					{
						it.remove();
						break;//相等则在原有订阅中删除
					}
				}
			}
		} 
		catch (MqttSecurityException e) 
		{
			Log.e(this.getClass().getCanonicalName(),  "Failed to subscribe to" + pushServerNode.getTopic() + " the client with the handle "+ clientHandle, e);
		} 
		catch (MqttException e) 
		{
			Log.e(this.getClass().getCanonicalName(),  "Failed to subscribe to" + pushServerNode.getTopic() + " the client with the handle "+ clientHandle, e);
		}
	}
	
	/**
	 * Removes only the first matching entry; subscribeGroup never adds a duplicate group topic, so
	 * one entry is expected.
	 */
	public void unsubscribeGroup(Long groupId)
	{
		MqttAndroidClient client = Connections.getInstance(context).getConnection(clientHandle).getClient();
		if (client != null && !client.isConnected()) return;
		String untopics = "mgc/group/" + groupId;
		try 
		{
			String[] additionArgs = new String[1];
			client.unsubscribe(untopics, null, new ConnectionListener(context,ConnectionListener.Action.UNSUBSCRIBE, 
									clientHandle,additionArgs));
			Iterator<String> it = topicList.iterator();
			while(it.hasNext())
			{
				String topic = it.next();
				if(topic.equals(untopics))
				{
					it.remove();
					break;//相等则在原有订阅中删除
				}
			}
		} 
		catch (MqttSecurityException e) 
		{
			Log.e(this.getClass().getCanonicalName(),  "Failed to subscribe to" + pushServerNode.getTopic() + " the client with the handle "+ clientHandle, e);
		} 
		catch (MqttException e) 
		{
			Log.e(this.getClass().getCanonicalName(),  "Failed to subscribe to" + pushServerNode.getTopic() + " the client with the handle "+ clientHandle, e);
		}
	}
	
	/**
	* Publish / send a message to the topic specified by this java class using the specified QoS and retained
	* message flags.
	*/
	public void publish() 
	{
		String[] args = new String[2];
		args[0] = pushServerNode.getMessage();
		args[1] = pushServerNode.getTopic();
		try {
			MqttAndroidClient client = Connections.getInstance(context).getConnection(clientHandle).getClient();
			client.publish(pushServerNode.getTopic(),pushServerNode.getMessage().getBytes(),pushServerNode.getQos(),
					pushServerNode.getRetained(), null,new ConnectionListener(context, ConnectionListener.Action.PUBLISH, clientHandle, args));
		}
		catch (MqttSecurityException e) 
		{
			Log.e(this.getClass().getCanonicalName(), "Failed to publish a messged from the client with the handle "+ clientHandle, e);
		}
		catch (MqttException e) 
		{
			Log.e(this.getClass().getCanonicalName(), "Failed to publish a messged from the client with the handle "+ clientHandle, e);
		}
	}
	
	/**
	 * Each receiver is registered at most once thanks to the null checks; below SDK 14 the current
	 * background-data setting is also read so isOnline starts with the right value.
	 */
	private void registerBroadcastReceivers() {
		if (networkConnectionMonitor == null)
		{
			networkConnectionMonitor = new NetworkConnectionIntentReceiver();
			context.registerReceiver(networkConnectionMonitor, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
	    
		if (Build.VERSION.SDK_INT < 14) {
	        // Support the old system for background data preferences
	        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        backgroundDataEnabled = cm.getBackgroundDataSetting();
	        if (backgroundDataPreferenceMonitor == null)
	        {
	        	backgroundDataPreferenceMonitor = new BackgroundDataPreferenceReceiver();
		        context.registerReceiver(backgroundDataPreferenceMonitor,
		                                   new IntentFilter(
		                                		   ConnectivityManager.ACTION_BACKGROUND_DATA_SETTING_CHANGED));
	        }
	    }
	}
	
	/**
    * Detect changes of the network connection
    */
	private class NetworkConnectionIntentReceiver extends BroadcastReceiver {

		/**
		 * On each connectivity broadcast a partial wake lock is held while isOnline is checked and
		 * connect is started; connect returns after starting the asynchronous attempt, so the lock
		 * covers only that setup.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			// we protect against the phone switching off 
			// by requesting a wake lock 
			PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MQTT");
			wl.acquire();
			if (isOnline()) {
				connect();
			}
			wl.release();
		}
	}

	/**
	* Detect changes in preference for background data use
	* This is required for older version of Android (prior to 4.0).
	* 
	* Handler will restart the connection if background data has been enabled.
	*/
	private class BackgroundDataPreferenceReceiver extends BroadcastReceiver {
			
		/**
		 * Reconnects only when the setting changes from disabled to enabled; repeated enabled
		 * broadcasts do nothing, and a disabled broadcast just records the state for isOnline.
		 */
		@SuppressWarnings("deprecation")
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm.getBackgroundDataSetting()) {
				if (!backgroundDataEnabled) {
					backgroundDataEnabled = true;
					// 重新链接
					connect();
				}
			} else {
				backgroundDataEnabled = false;
			}
		}
	}
	
	/**
	 * True only when an active network exists, is available and connected, and background data has
	 * not been reported as disabled.
	 */
	public boolean isOnline()
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable()
						&& cm.getActiveNetworkInfo().isConnected() && backgroundDataEnabled) 
			return true;
		return false;
	}
	
	/**
	 * Returns the live list, not a copy, so changes by the caller change what this class believes
	 * is subscribed.
	 */
	public List<String> getTopicList() 
	{
		return topicList;
	}
}
