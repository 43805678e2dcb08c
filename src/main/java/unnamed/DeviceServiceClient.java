/*
 * Manages one endpoint's exchange with a bound tunnel service. Outgoing commands are built as
 * JSON, encoded by Packet.encode into packets addressed by zone, port and slot, and sent to the
 * service through serviceMessenger. Incoming packet text arrives either as Messenger messages
 * handled on a private looper thread or as local broadcasts caught by the receiver. Both paths
 * feed the shared messageBuffer, keep only packets whose addresses match this client, and parse
 * them into JSON whose actions become local broadcast intents. The constructor starts the looper
 * thread and waits for replyMessenger before building the receiver; connect() registers that
 * receiver and binds, onServiceConnected() registers with the service, and disconnect() or
 * shutdown() tear the client down. While running, a keep-alive Timer calls checkHeartbeat() every
 * five seconds to send a status report and switch between normal and fallback modes, based on
 * lastActivityNanos, which incoming packets refresh.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralmetix.control.util.Classes;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client that exchanges packets with the tunnel service through a bound Messenger and relays the
 * decoded JSON commands as local broadcasts.
 */
public class DeviceServiceClient extends ServiceBase implements ServiceConnection
{
   /**
    * Starts as the application instance and is replaced by the argument to connect(); binding and
    * unbinding use whichever value it holds at the time.
    */
   public Context context;
 
   /**
    * Holds the result of the last bind attempt and is cleared by unbindService(); sendMessage()
    * and sendPacket() send nothing while it is false.
    */
   public boolean bound;
   public boolean active = false;
   /**
    * A token from HostValidator, separate from the aSessionToken handed to the superclass;
    * checkHeartbeat() puts this field into every status report it sends.
    */
   public String sessionToken = HostValidator.createToken(true);
   
   /**
    * Written once by the looper thread and polled by the constructor's spin loop; volatile makes
    * that write visible to the constructing thread, so the wait can end.
    */
   public volatile Messenger replyMessenger = null;
   /**
    * Set in onServiceConnected() and cleared in onServiceDisconnected(); while it is null,
    * sendMessage() returns false and sendPacket() does nothing.
    */
   public Messenger serviceMessenger = null; 
   
   /**
    * The client itself is the ServiceConnection, and the same reference is passed to both bind and
    * unbind so that the platform can match the two calls.
    */
   public ServiceConnection connection = this;
   public LocalBroadcastManager broadcaster; 
   /**
    * Shared by the broadcast receiver and IncomingHandler: each appends raw text, and nextPacket()
    * returns complete packets, so a packet split across two deliveries is finished on the later
    * one.
    */
   public MessageBuffer messageBuffer;
   
   /**
    * The extra name under which broadcastAction() stores its value and from which IncomingHandler
    * reads packet text.
    */
   public String payloadKey = Strings.KEY_PACKET;

   /**
    * Built in setupReceiver() together with its filter, but only registered with the broadcaster
    * when connect() runs.
    */
   public BroadcastReceiver receiver;
   public IntentFilter filter;
   
   /**
    * Compared with currentMode in checkHeartbeat() to decide whether the device has just stopped
    * responding.
    */
   public String normalMode = Strings.MODE_NORMAL;
   /**
    * The mode set in checkHeartbeat() once the device goes idle, the status that applyStatus()
    * reports when an entry has none, and the status that checkHeartbeat() rebroadcasts.
    */
   public String fallbackValue = Strings.MODE_FALLBACK;
   /**
    * Sent by sendReady() as its only parameter.
    */
   public String initialValue = Strings.READY_VALUE;
   /**
    * handleCommand() treats an action equal to this tag as the reply to an identify request;
    * sendIdentify() rebuilds it from the current clientId so the tag it sends and the tag it
    * matches stay the same.
    */
   public String currentTag = "";
   
   /**
    * Set by connect() and by the run signal (code 13), and cleared on stop signals and in
    * shutdown(); checkHeartbeat() returns at once while it is false.
    */
   public boolean running = false;
   /**
    * Number of seconds without activity after which checkHeartbeat() moves from normalMode to
    * fallbackValue.
    */
   public long idleTimeoutSeconds = 15;
   /**
    * Number of seconds without a status report after which checkHeartbeat() rebroadcasts the
    * fallback status.
    */
   public long resendIntervalSeconds = 15;
   /**
    * Refreshed by startKeepAlive() and by handleCommand() for any message from this client's
    * source zone, and read by checkHeartbeat() to measure idle time.
    */
   public long lastActivityNanos = 0;
    
   /**
    * Created by startKeepAlive() and set to null by cancelTimer(); a Timer cannot be rescheduled
    * once cancelled, so every start creates a new one.
    */
   public Timer keepAliveTimer;
   /**
    * Started once in the constructor; after shutdown() quits its looper it ends, and no other code
    * starts it again, so this instance receives no further Messenger replies.
    */
   public Thread looperThread = null; 
   public Looper looper = null;
   
   /**
    * Inbound packets must match srcZone, srcPort and srcSlot exactly before they are processed,
    * and outgoing packets carry the same three values.
    */
   public int srcZone;
   public int srcPort;
   public int srcSlot;
    
   /**
    * Outgoing packets are sent to this zone and port; inbound packets must be addressed to it,
    * unless their destination zone is -1.
    */
   public int dstZone;
   public int dstPort;
    
   /**
    * The last status passed to ACTION_DEVICE_STATUS; applyStatus() compares against it so that a
    * repeated status is broadcast only once.
    */
   public String lastReportedStatus = "";
   /**
    * Starts empty, which matches neither mode, so a device already idle at the first heartbeat
    * sets fallback mode without broadcasting ACTION_NOT_RESPONDING.
    */
   public String currentMode = "";
   /**
    * Time of the last status report received or rebroadcast; checkHeartbeat() measures the resend
    * interval from it, and it starts at construction time.
    */
   public long lastSentNanos = System.nanoTime();

   public boolean closed = false;

   /**
    * Stores the addressing values, starts a looper thread for incoming Messenger replies, waits
    * until that thread has created replyMessenger, and then builds the receiver and message
    * buffer. Construction therefore blocks until the new thread runs, and the client cannot talk
    * to the service until connect() is called.
    */
   public DeviceServiceClient(String aName, int aDeviceClassId, String aLanID, 
                              String aSessionToken, int aSrcZone, int aSrcPort,
                              int aSrcSlot, int aDstZone, int aDstPort)
   {
      super(aName, aDeviceClassId, aLanID, aSessionToken);
	   
      context = ControlApplication.getInstance(); 
      
      broadcaster = LocalBroadcastManager.getInstance(context);
      
      // Uses the clientId inherited from the superclass, which the super() call above has already
      // set up.
      currentTag = String.format("%s/%s", ActionNames.IDENTITY_PREFIX, clientId);

      srcZone = aSrcZone;
      srcPort = aSrcPort;
      srcSlot = aSrcSlot;
      // dstZone is stored unchanged. For dstPort, an input of 4660 (0x1234) becomes 52 (0x34) and
      // 65521 becomes 0, so the stored value always lies in 0–255, and inbound packets are
      // compared with this reduced value.
      dstZone = aDstZone;
      // port 65521 maps to 0, all others keep their low byte
      dstPort = (aDstPort != 65521) ? (aDstPort & 0x00FF) : 0;
      
      // This thread owns the Looper that IncomingHandler runs on, so replies from the service are
      // handled here and not on the constructing thread.
      looperThread = new Thread(new Runnable()
      {
         @Override
         public void run()
         {
            // Must run before the handler is created: Handler's no-argument constructor binds to
            // the current thread's Looper and throws if the thread has none.
            Looper.prepare();
         
            // looper is set before replyMessenger, which the constructor waits for, so shutdown
            // always finds it.
            looper = Looper.myLooper();
            // The Messenger wraps a handler bound to this thread's Looper; it is sent as replyTo,
            // so every reply from the service is queued onto this thread.
            replyMessenger = new Messenger(new IncomingHandler());
            
            Looper.getMainLooper();
            // Blocks and dispatches messages until shutdown() calls looper.quit(), at which point
            // run() returns and the thread ends.
            Looper.loop();
         }
      });
      
      looperThread.start();
      
      // No registration may go out before the reply messenger exists.
      while ( replyMessenger == null )
      {
         // Busy-waits without sleeping; the loop ends as soon as the looper thread publishes the
         // volatile replyMessenger.
         Thread.yield();
      }
      
	   // Must come after the address fields are set, because the MessageBuffer built here takes
	   // dstZone and dstPort.
	   setupReceiver();
   }
   
   /**
    * Dispatches a hello to the supplied zone-port destination
    */
   public void sendHello()
   {
      // A query-type message with the hello action and a single parameter. Like every other sender
      // here, it passes its addresses to Packet.encode in the order dstZone, dstPort, srcSlot,
      // srcZone, srcPort.
      JsonMessage jsonMessage = new JsonMessage(Strings.MSG_TYPE_QUERY, ActionNames.HELLO);
       
      ArrayList<String> subscriptionList = new ArrayList<String>();
      subscriptionList.add(Strings.HELLO_VALUE);
      
      jsonMessage.setParams(subscriptionList);
     
      // If the client is not bound or not connected, sendPacket() drops this packet without any
      // report.
      byte[] dsBytes = Packet.encode(dstZone, dstPort, srcSlot, srcZone, srcPort, jsonMessage.toString());
      
      sendPacket(dsBytes);
   }  
   
   /**
    * Sends an identify packet to the supplied zone-port destination
    */
   public void sendIdentify()
   {
      // Rebuilt before each identify request because shutdown() clears clientId; the reply is
      // matched against this exact string in handleCommand().
      currentTag = String.format("%s/%s", ActionNames.IDENTITY_PREFIX, clientId);

      JsonMessage jsonMessage = new JsonMessage(Strings.MSG_TYPE_IDENTIFY, ActionNames.IDENTIFY, currentTag);
     
      byte[] dsBytes = Packet.encode(dstZone, dstPort, srcSlot, srcZone, srcPort, jsonMessage.toString());
         
      sendPacket(dsBytes);
   }
   
   /**
    * Tries to send a message to the packet service.
    *
    * @param message the message to be sent to the packet service
    * @param bundle optional data to include in the message
    *
    * @return true if the message send was successful
    */
   public boolean sendMessage(Message message, Bundle bundle)
   {
      // Returns false when there is no service messenger, when the client is not bound, or when
      // the send throws RemoteException; callers can use the result to tell these cases apart from
      // a delivered message.
      boolean isSent = false; 

      if (serviceMessenger != null)
      {
         if (bound)
         {
            // Supplying a fresh Bundle lets the client id always be attached, even for
            // registration and removal messages that carry no other data.
            if (bundle == null)
            {
               bundle = new Bundle();
            }

            // Overwrites any client id the caller put in the bundle; the service and the handler's
            // own filters use this value to route replies to this client.
            bundle.putString(Strings.KEY_CLIENT_ID, clientId);
            
            // Replaces any data already set on the message with this bundle, which now includes
            // the client id.
            message.setData(bundle);
            
            try 
            { 
               serviceMessenger.send(message);
         
               isSent = true;
            }
            catch (RemoteException re) { } 
         } 
      } 

      return isSent;
   }
   
   /**
    * Binds this client to the tunnel service.
    */
   public final void bindService()
   {
      try
      {
         // A thrown exception leaves bound at its previous value; a false return marks the client
         // as unbound, so later sends do nothing.
         bound = Classes.bindTunnelService(context, connection);	   
      }
      catch (Exception e) { e.printStackTrace(); }
   }
   
   /**
    * Unbinds this client from the tunnel service. 
    */
   public final void unbindService() 
   {
      // Does nothing unless a bind succeeded, so repeated calls (for example from disconnect())
      // are harmless.
      if (bound)
      {
         if (serviceMessenger != null) 
         {
            // tell the service this client is leaving
            Message message = Message.obtain(null, 2);
            
            // Carries the same replyTo as the registration message, so the removal message names
            // the same messenger.
            message.replyTo = replyMessenger;
            
            // Sent before unbinding, because the send requires bound and serviceMessenger, and
            // unbinding ends the connection.
            sendMessage(message, null);
         }
         
         try 
         {
            // Unbinds with the same connection object passed to bindService(), and only then asks
            // the service to stop.
            context.unbindService(connection);         
            Classes.stopTunnelService(context);
         }
         catch (Exception e) { e.printStackTrace(); }
         
         // Cleared even when unbinding threw, so later sends are always refused after this point.
         bound = false;
      } 
   }
   
   /**
    * Convenience method to broadcast a local broadcast intent.
    *
    * @param intent intent to be broadcasted
    */
   public void broadcastIntent(Intent intent)
   {
      // add the client id to the intent so we know the packet was destined for this interface
      intent.putExtra(Strings.KEY_CLIENT_ID, clientId);      

      // add a device class identifier to the intent for quick identification
      intent.putExtra(Strings.KEY_DEVICE_CLASS, deviceClass);      

      // broadcast the intent locally
      broadcaster.sendBroadcast(intent);
   }
   
   /**
    * Hands an encoded packet to the tunnel service.
    *
    * @param packet encoded packet bytes
    */
   public final void sendPacket(byte[] packet)
   {
      // The same check sendMessage() makes, done here first so that no bundle or message is built
      // for a client that cannot send.
      if (bound && serviceMessenger != null)
      {
         Bundle bundle = new Bundle();
         
         // The raw bytes from Packet.encode go under KEY_PACKET, and message code 19 carries them
         // to the service.
         bundle.putByteArray(Strings.KEY_PACKET, packet);
         bundle.putString(Strings.KEY_CLIENT_ID, clientId);
         
         Message message = Message.obtain(null, 19);
         
         message.setData(bundle);
         // replyTo lets the service answer this packet on the looper thread.
         message.replyTo = replyMessenger;
         
         // sendMessage() stamps the client id again and reattaches the bundle; its boolean result
         // is discarded, so a failed send leaves no trace.
         sendMessage(message, bundle);
      }      
   }
   
   /**
    * Builds and sends an intent that carries value under payloadKey plus the client id and device
    * class, the same identifying extras that broadcastIntent() adds.
    */
   public void broadcastAction(String action, String value)
   {
      Intent intent = new Intent(action);
      
      intent.putExtra(payloadKey, value);
      intent.putExtra(Strings.KEY_CLIENT_ID, clientId);
      intent.putExtra(Strings.KEY_DEVICE_CLASS, deviceClass);
      
      broadcaster.sendBroadcast(intent);         
   }
   
   /**
    * Announces the stop, stops receiving tunnel broadcasts, leaves the service, and finally quits
    * the looper thread. The stop intent is sent directly, so unlike broadcastIntent() output it
    * carries no client id or device class.
    */
   @Override
   public void disconnect()
   {
      // create a basic intent
      Intent intent = new Intent(Strings.ACTION_CLIENT_STOPPED);
      
      // broadcast the intent locally
      broadcaster.sendBroadcast(intent);
    
      // Unregistered before unbinding, so no tunnel broadcast can reach this client while it is
      // being torn down.
      broadcaster.unregisterReceiver(receiver);

      unbindService();
      
      // shutdown() clears clientId and quits the looper, so the instance cannot receive replies
      // again without being rebuilt.
      shutdown();
   }
   
   /**
    * Stores the caller's context for binding, marks the client as running, registers the tunnel
    * receiver, and starts binding; registration with the service happens later, in
    * onServiceConnected().
    */
   @Override
   public void connect(Context context)
   {
      this.context = context;
      
      running = true;
      
      // LocalBroadcastManager ignores a receiver that is not registered, so removing it first
      // makes repeated connect() calls leave exactly one registration.
      broadcaster.unregisterReceiver(receiver);

      broadcaster.registerReceiver(receiver, filter);
      
      bindService();
   }   

   @Override
   public void sendQuery()
   {
      JsonMessage jsonMessage = new JsonMessage(Strings.MSG_TYPE_QUERY, ActionNames.QUERY);
      
      // QUERY_FORMAT is filled with dstZone, dstPort and clientId, in that order, to build the
      // single parameter of the query.
      String status = String.format(Strings.QUERY_FORMAT, dstZone, dstPort, clientId);

      ArrayList<String> statusList = new ArrayList<String>();
      statusList.add(status);
      
      jsonMessage.setParams(statusList);
     
      byte[] dsBytes = Packet.encode(dstZone, dstPort, srcSlot, srcZone, srcPort, jsonMessage.toString());
      
      sendPacket(dsBytes);
   }   
   
   @Override
   public void sendSwitch(int inputId, boolean duck)
   {
      JsonMessage jsonMessage = new JsonMessage(Strings.MSG_TYPE_COMMAND, ActionNames.SWITCH);
      
      // duck selects VALUE_ON when true and VALUE_OFF when false; the result is a single command
      // parameter formatted with inputId.
      String data = String.format(Strings.SWITCH_FORMAT, inputId, 
                                  (duck) ? Strings.VALUE_ON : Strings.VALUE_OFF);

      ArrayList<String> dataList = new ArrayList<String>();
      dataList.add(data);
      
      jsonMessage.setParams(dataList);
      
      byte[] dsBytes = Packet.encode(dstZone, dstPort, srcSlot, srcZone, srcPort, jsonMessage.toString());
      
      sendPacket(dsBytes);      
   }
   
   @Override
   public void sendStep(int inputId, boolean follow)
   {
      JsonMessage jsonMessage = new JsonMessage(Strings.MSG_TYPE_COMMAND, ActionNames.STEP);
      
      // follow is sent as a step of +1 and its absence as -1; no other step size is produced.
      int percent = (follow) ? 1 : -1;
      
      String data = String.format(Strings.STEP_FORMAT, inputId, percent);

      ArrayList<String> dataList = new ArrayList<String>();
      dataList.add(data);
      
      jsonMessage.setParams(dataList);
      
      byte[] dsBytes = Packet.encode(dstZone, dstPort, srcSlot, srcZone, srcPort, jsonMessage.toString());
      
      sendPacket(dsBytes);
   }
   
   @Override
   public void sendLevel(int laneId, String userId, float value)
   {
      JsonMessage jsonMessage = new JsonMessage(Strings.MSG_TYPE_COMMAND, ActionNames.LEVEL);
      
      // Formats with Locale.US so that a value such as 0.5 is written with a decimal point on
      // devices whose locale would otherwise use a comma.
      String valueString = String.format(Locale.US, Strings.LEVEL_FORMAT, laneId, userId, value);

      ArrayList<String> valueList = new ArrayList<String>();
      valueList.add(valueString);
      
      jsonMessage.setParams(valueList);
      
      byte[] dsBytes = Packet.encode(dstZone, dstPort, srcSlot, srcZone, this.srcPort, jsonMessage.toString());
      
      sendPacket(dsBytes);
   }
   
   @Override
   public void refresh()
   {
      
   }
   
   @Override
   public void onServiceConnected(ComponentName className, IBinder iBinder)
   {
      // Wraps the service binder so messages can be sent to it; sendMessage() still refuses until
      // bound is true.
      serviceMessenger = new Messenger(iBinder); 
      
      // announce this client to the service
      Message msg = Message.obtain(null, 1);
      
      // replyTo hands the service the looper-thread messenger, so its later messages, including
      // packets and state codes, arrive in IncomingHandler.
      msg.replyTo = replyMessenger;
    
      // Message code 1 goes out with only the client id in its bundle.
      sendMessage(msg, null);
   }

   @Override
   public void onServiceDisconnected(ComponentName className) 
   {
      // Only the messenger is cleared; bound stays true, so sends are refused until
      // onServiceConnected() runs again.
      serviceMessenger = null;
   }
    
   /**
    * Reads a flag value that may be stored either as an integer or as a boolean.
    *
    * @return the flag value, or -1 if none could be read
    */
   public int readFlag(JSONObject jsonObject, String key)
   {
      // Always reads Strings.KEY_VALUE. optInt returns the number, or -1 when the value is missing
      // or not numeric; a boolean therefore comes back as -1 and goes on to the boolean attempt.
      // Examples: {"value":0} gives 0, {"value":true} gives 1, {"value":-5} and a missing value
      // both give -1 after getBoolean throws.
      int isUp = jsonObject.optInt(Strings.KEY_VALUE, -1);

      // was the 'value' represented as an integer?
      if ( isUp < 0 )
      {
         try
         {
            // not an integer so try for a boolean value
            isUp = (jsonObject.getBoolean(Strings.KEY_VALUE)) ? 1 : 0;
         }
         catch (JSONException jse) { isUp = -1; }
      }
      
      return isUp;
   }
   
   /**
    * Sets up a receiver and message buffer
    */
   public void setupReceiver()
   {
      // A new buffer replaces any earlier one, discarding unfinished packet text; its zone and
      // port come from this client's destination.
      messageBuffer = new MessageBuffer(262144, dstZone, dstPort);
      
      // The receiver is only registered with this filter, so these eight tunnel actions are the
      // only broadcasts it sees.
      filter = new IntentFilter(Strings.ACTION_TUNNEL_RUN);
      
      filter.addAction(Strings.ACTION_TUNNEL_CLOSED);
      filter.addAction(Strings.ACTION_TUNNEL_PACKET);
      filter.addAction(Strings.ACTION_TUNNEL_RELEASE);
      filter.addAction(Strings.ACTION_TUNNEL_RESUME);
      filter.addAction(Strings.ACTION_TUNNEL_HALT);
      filter.addAction(Strings.ACTION_TUNNEL_STOP);
      filter.addAction(Strings.ACTION_TUNNEL_ERROR);
      
      receiver = new BroadcastReceiver()
      {
         @Override 
         public void onReceive(Context context, Intent intent)
         {
            // Runs for local broadcasts from the tunnel service and mirrors part of
            // IncomingHandler's handling, but with its own reactions to stop signals.
            String action = intent.getAction();

            int actionCode = -1;
            
            String tunnelClientId = intent.getStringExtra(Strings.KEY_CLIENT_ID);
            
            // A broadcast without a client id, or one meant for another client, is ignored. After
            // shutdown() sets clientId to "", only broadcasts tagged with an empty id get past
            // this check.
            if ( (tunnelClientId == null) || (tunnelClientId.equals(clientId) == false) )
               return;
            
            // make sure we only attempt to load known action types
            if ( ActionCodes.broadcastCodes.containsKey(action) )
            {
               // Actions missing from broadcastCodes keep the value -1 and match none of the cases
               // below.
               actionCode = ActionCodes.broadcastCodes.get(action);
            }
            
            // Every exception from the cases below is swallowed, including a null packet extra or
            // an interrupted sleep; processing stops at that point and any remaining buffered
            // packets wait for the next delivery.
            try
            {
               switch ( actionCode )
               {
                  case 11:
                  case 14:
                  case 15:
                  case 16:
                  case 18:
                  case 51:
                  {
                     // Stop-type codes only halt the heartbeat here; unlike the same codes in
                     // IncomingHandler, they neither clear clientId nor quit the looper, so the
                     // client can resume on a later run broadcast.
                     cancelTimer();
                     running = false;
                     
                     break;
                  }
                  case 13:
                  {
                     // Same handling as code 13 in IncomingHandler: mark the client ready and
                     // restart the keep-alive timer with a fresh activity time.
                     running = true;
                     setReady(true);
                     
                     startKeepAlive();
                     
                     break;
                  }
                  case 22:
                  {
                     String packetContent = intent.getStringExtra(Strings.KEY_PACKET);
                     
                     // getBytes() uses the platform default charset, so the buffer receives the
                     // encoded bytes of the text, not its chars.
                     byte[] byteArray = packetContent.getBytes();
                     
                     // Any trailing partial packet stays in the buffer after the loop below and is
                     // completed by a later append.
                     messageBuffer.append(byteArray, byteArray.length);

                     while(true)
                     {
                        // check if we have any messages remaining to be processed
                        Packet packet = messageBuffer.nextPacket();

                        // no remaining messages
                        if ( packet == null )
                           break;

                        // extract information from the packet
                        int packetSrcZone = packet.getSrcZone();         
                        int packetSrcPort = packet.getSrcPort();
                        
                        int packetDstZone = packet.getDstZone();         
                        int packetDstPort = packet.getDstPort();         
                        int packetSlot = packet.getSlot();
                        
                        // a destination zone of -1 addresses every client
                        if ( (((packetDstZone == dstZone) && (packetDstPort == dstPort)) || (packetDstZone == -1)) )
                        {
                           // Packets addressed to this destination but from another source or slot
                           // are consumed from the buffer and dropped.
                           if ( (packetSrcZone == srcZone) && (packetSrcPort == srcPort) && (packetSlot == srcSlot) )
                           {
                              processPacket(packet);
                           }
                           
                           // Each packet addressed to this destination is followed by this 20 ms
                           // pause and the one below, giving 40 ms in total; for example, three
                           // such packets delay the receiver by 120 ms.
                           try { Thread.sleep(20); } catch ( InterruptedException ie ) { ie.printStackTrace(); }
                        }
                        
                        // Applies to every packet taken from the buffer, addressed here or not,
                        // before the next one is read.
                        Thread.sleep(20);
                     }
                     
                     break;
                  }
                  case 23:
                  {
                     // Code 23 tears the client down completely through disconnect().
                     disconnect();
                     
                     break;
                  }
               }
            }
            catch ( Exception e ) { }
         }
      };
   }
   
   /**
    * Cancels and purges the keep-alive timer
    */
   public void cancelTimer()
   {
      // Safe to call repeatedly: after the first call the field is null and later calls do
      // nothing.
      if ( keepAliveTimer != null )
      {
         keepAliveTimer.cancel();
         // purge() removes the cancelled tasks from the timer's queue; the field is then nulled,
         // so startKeepAlive() will create a new Timer.
         keepAliveTimer.purge();
         
         keepAliveTimer = null;
      }
   }
   
   /**
    * Start the keep-alive timer task
    */
   public void startKeepAlive()
   {
      // Resetting the activity time first keeps the new timer from reporting the device as idle on
      // its first tick.
      lastActivityNanos = System.nanoTime();

      // A cancelled Timer cannot be reused, so the old one is stopped and the field is replaced
      // with a new Timer just below.
      if ( keepAliveTimer != null )
      {
         // cancel and purge any existing KAT timer
         keepAliveTimer.cancel();
         keepAliveTimer.purge();
      }

      // get a new timer and name with 'KAT'
      keepAliveTimer = new Timer("KAT");

      // runs the heartbeat check every 5 seconds, starting after 5 seconds
      keepAliveTimer.schedule(new TimerTask()
      {
         // Runs on the Timer's own thread, not on the looper thread, so checkHeartbeat() can run
         // at the same time as packet handling.
         @Override
         public void run()
         {
            checkHeartbeat();
         }
      }, 5000, 5000);
   }
   
   /**
    * Broadcasts the status reported for this client's zone-port destination.
    */
   public void applyStatus(JSONObject jsonObject)
   {
      // Only an entry that holds a devices array is considered; when the array is missing, neither
      // a status nor STATUS_MISSING is broadcast.
      JSONArray payloads = jsonObject.optJSONArray(Strings.KEY_DEVICES);
      
      String status;
      
      if ( payloads != null )
      {
         boolean found = false;
         
         for ( int idx = 0; idx < payloads.length(); idx++ ) 
         {
            JSONObject entry = payloads.optJSONObject(idx);
                          
            if ( entry != null )
            {
               // A missing zone or port defaults to 0 and therefore matches a client whose
               // destination zone or port is 0.
               int zoneId = entry.optInt(Strings.KEY_ZONE, 0);
               int portId = entry.optInt(Strings.KEY_PORT, 0);
                           
               if ( (zoneId == this.dstZone) && (portId == this.dstPort) )
               {
                  // An entry that matches but has no status reports fallbackValue as its status.
                  status = entry.optString(Strings.KEY_STATUS, fallbackValue);
                  
                  // Duplicate statuses are suppressed; for example, two reports of the same status
                  // in a row give one broadcast.
                  if ( lastReportedStatus.equals(status) == false )
                  {
                     broadcastAction(Strings.ACTION_DEVICE_STATUS, status); 
                     
                     lastReportedStatus = status;
                  }
                  
                  // Refreshed on every matching entry, even when the status is unchanged, which
                  // holds back checkHeartbeat()'s fallback rebroadcast.
                  lastSentNanos = System.nanoTime();
                  
                  found = true;
               }
            }
         }
         
         // Unlike a found status, STATUS_MISSING is broadcast on every report that omits this
         // client and leaves lastReportedStatus unchanged.
         if ( found == false )
         {
            broadcastAction(Strings.ACTION_DEVICE_STATUS, Strings.STATUS_MISSING); 
         }
      }
   }
   
   /**
    * Broadcasts the notifications contained in the destination object of the supplied entry,
    * if that destination is this client.
    */
   public void dispatchCommands(JSONObject jsonArrayObject)
   {
      // Acts only when the entry's destination object matches this client's zone, port and id; a
      // missing destination or any mismatch returns without broadcasting anything.
      JSONObject destination = jsonArrayObject.optJSONObject(Strings.KEY_DESTINATION);
      
      if ( destination != null )
      {
         int zoneId = destination.optInt(Strings.KEY_ZONE, 0);
         int portId = destination.optInt(Strings.KEY_PORT, 0);
         String id = destination.optString(Strings.KEY_CLIENT_ID);
                              
         // optString returns "" for a missing id, so a destination without an id matches only a
         // client whose id has been cleared by shutdown().
         if ( (zoneId != this.dstZone) || (portId != this.dstPort) || (id.equals(clientId) == false) )
         {
            return;
         }
      }
      else
      {
         return;
      }
      
      Intent intent;
      
      int channelId;
      
      String value;
      
      // The keys walked here belong to the destination object itself, so its zone, port and id
      // keys are visited too; they act only if fieldCodes contains them.
      int len = destination.names().length();
      
      for ( int idx = 0; idx < len; idx++ )
      {
         // get the next name
         String action = destination.names().optString(idx);

         int actionCode = -1;

         // make sure we only attempt to load known action types
         if ( ActionCodes.fieldCodes.containsKey(action) )
         {
            // Each key is looked up in fieldCodes, a separate table from the broadcast and message
            // tables; unknown keys stay -1 and fall to default.
            actionCode = ActionCodes.fieldCodes.get(action);
         }
         
         switch ( actionCode )
         {
            case 0:
            {
               // If a key's value is not an array, the array is null and the exception thrown is
               // caught in handleCommand(), which ends processing of the remaining keys.
               JSONArray entryArray = destination.optJSONArray(action);
               
               for ( int forIdx = 0; forIdx < entryArray.length(); forIdx++ )
               {
                  JSONObject entryObj = entryArray.optJSONObject(forIdx);
                  
                  if (entryObj != null)
                  {
                     // Each object in the array produces one timer notification; an object without
                     // a delay sends 250.
                     int delay = entryObj.optInt(Strings.KEY_DELAY, 250);
                     
                     intent = new Intent(Strings.ACTION_NOTIFY);
                     
                     intent.putExtra(Strings.KEY_NOTIFY_TYPE, Strings.NOTIFY_TIMER);
                     intent.putExtra(Strings.KEY_DELAY, delay);
                     
                     broadcastIntent(intent);
                  }
               }
               
               break;
            }
            case 1:
            {
               JSONArray layerArray = destination.optJSONArray(action);
               
               for ( int forIdx = 0; forIdx < layerArray.length(); forIdx++ )
               {
                  JSONObject layerObj = layerArray.optJSONObject(forIdx);
                  
                  if (layerObj != null)
                  {
                     JSONArray selectedBuses = layerObj.optJSONArray(Strings.KEY_BUSES);
                     
                     int[] intChannels;
                     
                     // Each bus object's value becomes one channel; a non-object element leaves 0
                     // in its slot, and a missing buses array sends a null extra under KEY_VALUES.
                     if ( selectedBuses != null )
                     {
                        intChannels = new int[selectedBuses.length()]; 
                        
                        for (int pos = 0; pos < intChannels.length; pos++)
                        {
                           JSONObject busObj = selectedBuses.optJSONObject(pos);
                          
                           if ( busObj != null )
                           {
                              intChannels[pos] = busObj.optInt(Strings.KEY_VALUE, 0);
                           }
                        }
                     }
                     else
                     {
                        intChannels = null;
                     }
                     
                     channelId = layerObj.optInt(Strings.KEY_CHANNEL);
                     int outputId = layerObj.optInt(Strings.KEY_OUTPUT);
                     // The label defaults to null, so the route intent may carry a null KEY_LABEL
                     // extra.
                     value = layerObj.optString(Strings.KEY_LABEL, null);
                     String description = layerObj.optString(Strings.KEY_DESCRIPTION, "");
                     String imagePath = layerObj.optString(Strings.KEY_IMAGE, "");
                     
                     intent = new Intent(Strings.ACTION_NOTIFY);
                     
                     intent.putExtra(Strings.KEY_NOTIFY_TYPE, Strings.NOTIFY_ROUTE);
                     intent.putExtra(Strings.KEY_CHANNEL, channelId);
                     intent.putExtra(Strings.KEY_OUTPUT, outputId);
                     intent.putExtra(Strings.KEY_LABEL, value);
                     intent.putExtra(Strings.KEY_VALUES, intChannels);
                     
                     // Description and image are attached only when they are non-empty, so
                     // receivers can tell a missing value from an empty one.
                     if ( description.isEmpty() == false )
                        intent.putExtra(Strings.KEY_DESCRIPTION, description);
                     
                     if ( imagePath.isEmpty() == false )
                        intent.putExtra(Strings.KEY_IMAGE, imagePath);
                     
                     broadcastIntent(intent);
                  }
               }
               
               break;
            }
            case 2:
            {
               JSONArray layerArray = destination.optJSONArray(action);
               
               for ( int forIdx = 0; forIdx < layerArray.length(); forIdx++ )
               {
                  JSONObject layerObj = layerArray.optJSONObject(forIdx);
                  
                  if (layerObj != null)
                  {
                     channelId = layerObj.optInt(Strings.KEY_CHANNEL);
                     
                     value = layerObj.optString(Strings.KEY_LABEL, null);
                     
                     intent = new Intent(Strings.ACTION_NOTIFY);
                        
                     // One name notification per object: the channel, the label (null when
                     // absent), and the optional description and image.
                     intent.putExtra(Strings.KEY_NOTIFY_TYPE, Strings.NOTIFY_NAME);
                     intent.putExtra(Strings.KEY_CHANNEL, channelId);
                     intent.putExtra(Strings.KEY_LABEL, value);

                     // check for optional values
                     String description = layerObj.optString(Strings.KEY_DESCRIPTION, "");
                     
                     String imagePath = layerObj.optString(Strings.KEY_IMAGE, "");               

                     if ( description.isEmpty() == false )
                        intent.putExtra(Strings.KEY_DESCRIPTION, description);
                     
                     if ( imagePath.isEmpty() == false )
                        intent.putExtra(Strings.KEY_IMAGE, imagePath);

                     broadcastIntent(intent);
                  }
               }
               
               break;
            }
            case 3:
            {
               JSONArray layerArray = destination.optJSONArray(action);
               
               for ( int forIdx = 0; forIdx < layerArray.length(); forIdx++ )
               {
                  JSONObject layerObj = layerArray.optJSONObject(forIdx);
                  
                  if (layerObj != null)
                  {
                     channelId = layerObj.optInt(Strings.KEY_CHANNEL);
                     
                     // The level value is sent under KEY_DATA and the text under KEY_TEXT, which
                     // defaults to an empty string.
                     int layerCount = layerObj.optInt(Strings.KEY_LEVEL, 0);
                     value = layerObj.optString(Strings.KEY_TEXT, "");
                     
                     intent = new Intent(Strings.ACTION_NOTIFY);
                        
                     intent.putExtra(Strings.KEY_NOTIFY_TYPE, Strings.NOTIFY_TEXT);
                     intent.putExtra(Strings.KEY_CHANNEL, channelId);
                     intent.putExtra(Strings.KEY_DATA, layerCount);
                     intent.putExtra(Strings.KEY_TEXT, value);

                     // check for optional values
                     String description = layerObj.optString(Strings.KEY_DESCRIPTION, "");
                     
                     String imagePath = layerObj.optString(Strings.KEY_IMAGE, "");               

                     if ( description.isEmpty() == false )
                        intent.putExtra(Strings.KEY_DESCRIPTION, description);
                     
                     if ( imagePath.isEmpty() == false )
                        intent.putExtra(Strings.KEY_IMAGE, imagePath);
                     
                     broadcastIntent(intent);
                  }
               }

               break;
            }
            case 4:
            {
               JSONArray txArray = destination.optJSONArray(action);
               
               for ( int forIdx = 0; forIdx < txArray.length(); forIdx++ )
               {
                  JSONObject txObj = txArray.optJSONObject(forIdx);
                  
                  if (txObj != null)
                  {
                     channelId = txObj.optInt(Strings.KEY_CHANNEL);

                     int outputId = txObj.optInt(Strings.KEY_OUTPUT, 0);

                     JSONArray linked = txObj.optJSONArray(Strings.KEY_BUSES);
                     
                     // An output notification is sent only when a buses array is present; objects
                     // without one are skipped.
                     if (linked != null)
                     {
                        int[] connected = new int[linked.length()];
                        
                        for (int pos = 0; pos < connected.length; pos++)
                        {
                           JSONObject outputObj = linked.optJSONObject(pos);
                           
                           // Unlike route handling, a non-object element here throws, and the
                           // resulting exception is caught in handleCommand(), ending the whole
                           // dispatch.
                           connected[pos] = outputObj.optInt(Strings.KEY_VALUE, 0);
                        }
                        
                        intent = new Intent(Strings.ACTION_NOTIFY);
                     
                        intent.putExtra(Strings.KEY_NOTIFY_TYPE, Strings.NOTIFY_OUTPUTS);
                        intent.putExtra(Strings.KEY_CHANNEL, channelId);
                        intent.putExtra(Strings.KEY_OUTPUT, outputId);
                        
                        intent.putExtra(Strings.KEY_VALUES, connected);
                         
                        broadcastIntent(intent);
                     }
                  }
               }

               break;
            }
            case 6:
            {
               JSONArray thumbList = destination.optJSONArray(action);
               
               // Builds a list ordered by KEY_INDEX through insertion, so the ORDER notifications
               // go out in ascending index order whatever order the source used.
               ArrayList<JSONObject> thumbObjs = new ArrayList<JSONObject>();
               
               // insert each entry sorted by its index
               for ( int thumbIdx = 0; thumbIdx < thumbList.length(); thumbIdx++ )
               {   
                  JSONObject thumbObj = thumbList.optJSONObject(thumbIdx);

                  if ( thumbObj != null )
                  {
                     int index = thumbObj.optInt(Strings.KEY_INDEX, 0);
                     
                     int count = thumbObjs.size();
                     
                     int pos;
                     
                     for (pos = 0; pos < count; pos++)
                     {  
                        JSONObject posObj = thumbObjs.get(pos);
                     
                        int posIndex = posObj.optInt(Strings.KEY_INDEX, 0);
                        
                        // The strict comparison puts a new entry after existing ones with the same
                        // index. For example, indexes 3, 1, 3 (second), 0 give the order 0, 1, 3,
                        // 3 (second).
                        if ( index < posIndex )
                        {
                           thumbObjs.add(pos, thumbObj);

                           break;
                        }
                     }
                     
                     // The loop ran to the end without inserting, so the entry has the largest
                     // index so far and is appended.
                     if ( pos >= count )
                     {
                        thumbObjs.add(thumbObj);
                     }
                  }
               }
               
               for ( JSONObject thumb : thumbObjs )
               {
                  int z = thumb.optInt(Strings.KEY_INDEX, 0);
        
                  channelId = thumb.optInt(Strings.KEY_CHANNEL);
                  
                  value = thumb.optString(Strings.KEY_IMAGE);
        
                  intent = new Intent(Strings.ACTION_NOTIFY);
                  
                  intent.putExtra(Strings.KEY_NOTIFY_TYPE, Strings.NOTIFY_ORDER);
                  intent.putExtra(Strings.KEY_CHANNEL, channelId);
                  intent.putExtra(Strings.KEY_ORDER, z);
                  intent.putExtra(Strings.KEY_IMAGE, value);
                  
                  broadcastIntent(intent);
               }
               
               thumbObjs.clear();

               break;
            }
            case 7:
            {
               // The value is read as a string and compared with the two option names; it causes
               // no broadcast.
               value = destination.optString(action);
                               
               // neither option triggers any action here
               if ( value.equals(Strings.OPTION_PRIMARY) )
               {
               }
               else if ( value.equals(Strings.OPTION_SECONDARY) )
               {
               }
               
               break;
            }
            case 8:
            {
               JSONArray layerArray = destination.optJSONArray(action);
               
               for ( int forIdx = 0; forIdx < layerArray.length(); forIdx++ )
               {
                  JSONObject layerObj = layerArray.optJSONObject(forIdx);
                  
                  if (layerObj != null)
                  {
                     // Channel notifications carry only the channel id.
                     channelId = layerObj.optInt(Strings.KEY_CHANNEL);
                     
                     intent = new Intent(Strings.ACTION_NOTIFY);
                     
                     intent.putExtra(Strings.KEY_NOTIFY_TYPE, Strings.NOTIFY_CHANNEL);
                     intent.putExtra(Strings.KEY_CHANNEL, channelId);
                     
                     broadcastIntent(intent);
                  }
               }
               
               break;
            }
            case 9:
            {
               JSONArray layerArray = destination.optJSONArray(action);
               
               for ( int forIdx = 0; forIdx < layerArray.length(); forIdx++ )
               {
                  JSONObject layerObj = layerArray.optJSONObject(forIdx);
                  
                  if (layerObj != null)
                  {
                     channelId = layerObj.optInt(Strings.KEY_CHANNEL);
                     
                     // Level notifications put the level under KEY_DATA, with the same optional
                     // description and image as the other kinds.
                     int layerCount = layerObj.optInt(Strings.KEY_LEVEL, 0);
                     
                     intent = new Intent(Strings.ACTION_NOTIFY);
                        
                     intent.putExtra(Strings.KEY_NOTIFY_TYPE, Strings.NOTIFY_LEVEL);
                     intent.putExtra(Strings.KEY_CHANNEL, channelId);
                     intent.putExtra(Strings.KEY_DATA, layerCount);

                     // check for optional values
                     String description = layerObj.optString(Strings.KEY_DESCRIPTION, "");
                     
                     String imagePath = layerObj.optString(Strings.KEY_IMAGE, "");               

                     if ( description.isEmpty() == false )
                        intent.putExtra(Strings.KEY_DESCRIPTION, description);
                     
                     if ( imagePath.isEmpty() == false )
                        intent.putExtra(Strings.KEY_IMAGE, imagePath);

                     broadcastIntent(intent);
                  }
               }

               break;
            }
            default:
            {
               break;
            }
         }
      }      
   }
    
   /**
    * Processes a packet that was loaded from the tunnel service. The message content is either a
    * single JSON object or a JSON array of objects, each of which is passed to 'handleCommand'.
    *
    * @param packet - packet to be processed
    */
   public void processPacket(Packet packet)
   {
      // get the packet's message content
      String message = packet.getMessage();

      try 
      {
         JSONObject jsonObject;

         // The format is detected only by the first and last characters, so leading or trailing
         // whitespace around an array makes it parse as a single object, which then fails.
         if (message.startsWith("[") && message.endsWith("]"))
         { 
            // the message is a json array and we need to iterate the objects in the array
            JSONArray jsonArray = new JSONArray(message);

            for (int idx = 0; idx < jsonArray.length(); idx++)
            {
               // getJSONObject throws for a non-object element; elements before it have already
               // been handled, and the ones after it are skipped.
               jsonObject = jsonArray.getJSONObject(idx);

               // process the command for the current json object
               handleCommand(jsonObject, packet);
            }
         }
         else
         {
            // assume message is a simple json object
            jsonObject = new JSONObject(message);

            // Each object is handled against the same packet, so its source and destination fields
            // apply to every command in the message.
            handleCommand(jsonObject, packet);
         }
      }
      catch (JSONException e) { e.printStackTrace(); }       
   }
   
   /**
    * Handles a single command received from the supplied zone-port destination
    * @param jsonObject - json encapsulated message contents
    */
   public void handleCommand(JSONObject jsonObject, Packet packet)
   {
      String action;
      
      // Every exception below, including the null-pointer errors raised when a command that needs
      // data arrives without it, is caught and printed at the end of this method.
      try 
      { 
         action = jsonObject.optString(Strings.KEY_ACTION, "");
         
         // get any data in the message
         JSONObject data = jsonObject.optJSONObject(Strings.KEY_DATA);

         String src = jsonObject.optString(Strings.KEY_SOURCE, "");
         
         // These locals take the packet's addresses and hide the fields of the same names; the
         // fields are reached with this. wherever they are compared.
         int srcZone = packet.getSrcZone();         
         int srcPort = packet.getSrcPort();
         int dstZone = packet.getDstZone();
         
         // any message from our source zone counts as device activity
         if ( srcZone == this.srcZone )
         {
            // This refresh is what keeps checkHeartbeat() in normal mode while the device keeps
            // sending.
            lastActivityNanos = System.nanoTime();
         }
         
         // check if this is the identify response for this client object
         if ( action.equals(currentTag) )
         {
            // check if we have data in the message
            if ( data != null )
            {
               // The identify reply is checked before the code lookup, so it never reaches the
               // switch; the name it carries is broadcast as ACTION_IDENTIFIED.
               String targetId = data.optString(Strings.KEY_NAME);
 
               broadcastAction(Strings.ACTION_IDENTIFIED, targetId);
            }
            
            // A reply that matches the tag is consumed even when it has no data.
            return;
         }
         
         int actionCode = -1;
         
         // make sure we only attempt to load known action types
         if ( ActionCodes.messageCodes.containsKey(action) )
         {
            actionCode = ActionCodes.messageCodes.get(action);
         }
      
         // Code 22 goes to the clock branch further down; all other codes go through the switch.
         if ( actionCode != 22 )
         {
            Intent intent;
            
            int channelId;
            String value;
            
            // Cases that build a valid intent break out to the shared broadcastIntent() call after
            // the switch, while invalid data makes a case return without broadcasting. Codes 11,
            // 14 and all the codes in the nested default send their own intents, if any, and
            // return.
            switch ( actionCode )
            {
               case 0:
               case 1:
               {
                  // Codes 0 and 1 both produce switch feedback; an id of -1 or a missing id ends
                  // handling without a broadcast.
                  channelId = data.optInt(Strings.KEY_ID, -1);

                  if ( channelId != -1 )
                  {
                     intent = new Intent(Strings.ACTION_FEEDBACK);
                     
                     intent.putExtra(Strings.KEY_FEEDBACK_TYPE, ActionNames.SWITCH);
                     intent.putExtra(Strings.KEY_CHANNEL, channelId);
                     
                     int isUp = readFlag(data, Strings.KEY_VALUE);
                  
                     // A value that is neither a non-negative number nor a boolean drops the whole
                     // message.
                     if ( isUp < 0 )
                        return;
                     
                     intent.putExtra(Strings.KEY_VALUE, isUp);
                  }
                  else
                  {
                     return;
                  }
                  
                  break;
               }
               case 2:
               {
                  channelId = data.optInt(Strings.KEY_ID, -1);
                  value = data.optString(Strings.KEY_NAME, "");

                  // Name feedback requires both an id and a non-empty name; the sub-name and
                  // description cases below use the same test.
                  if ( (channelId != -1) && (value.isEmpty() == false) )
                  {
                     intent = new Intent(Strings.ACTION_FEEDBACK);
                     
                     intent.putExtra(Strings.KEY_FEEDBACK_TYPE, ActionNames.NAME);
                     intent.putExtra(Strings.KEY_CHANNEL, channelId);
                     intent.putExtra(Strings.KEY_NAME, value);
                  }
                  else
                  {
                     return;
                  }
                  
                  break;
               }
               case 3:
               {
                  channelId = data.optInt(Strings.KEY_ID, -1);
                  value = data.optString(Strings.KEY_NAME, "");

                  if ( (channelId != -1) && (value.isEmpty() == false) )
                  {
                     intent = new Intent(Strings.ACTION_FEEDBACK);
                     
                     intent.putExtra(Strings.KEY_FEEDBACK_TYPE, ActionNames.SUB_NAME);
                     intent.putExtra(Strings.KEY_CHANNEL, channelId);
                     intent.putExtra(Strings.KEY_NAME, value);
                  }
                  else
                  {
                     return;
                  }
                  
                  break;
               }
               case 4:
               {
                  channelId = data.optInt(Strings.KEY_ID, -1);
                  value = data.optString(Strings.KEY_NAME, "");

                  if ( (channelId != -1) && (value.isEmpty() == false) )
                  {
                     intent = new Intent(Strings.ACTION_FEEDBACK);
                     
                     intent.putExtra(Strings.KEY_FEEDBACK_TYPE, ActionNames.DESCRIPTION);
                     intent.putExtra(Strings.KEY_CHANNEL, channelId);
                     intent.putExtra(Strings.KEY_NAME, value);
                  }
                  else
                  {
                     return;
                  }
                  
                  break;
               }
               case 5:
               {
                  channelId = data.optInt(Strings.KEY_ID, -1);
                  int percent = data.optInt(Strings.KEY_DATA, -1);

                  // Percentages are accepted from 0 to 100 inclusive; for example, 100 is
                  // broadcast while 101 or a missing value (-1) drops the message.
                  if ( (channelId != -1) && (percent >= 0) && (percent <= 100) )
                  {
                     intent = new Intent(Strings.ACTION_FEEDBACK);
                     
                     intent.putExtra(Strings.KEY_FEEDBACK_TYPE, ActionNames.PERCENT);
                     intent.putExtra(Strings.KEY_CHANNEL, channelId);
                     intent.putExtra(Strings.KEY_DATA, percent);
                  }
                  else
                  {
                     return;
                  }
                  
                  break;
               }
               case 6:
               {
                  channelId = data.optInt(Strings.KEY_ID, -1);
                  value = data.optString(Strings.KEY_URL, "");
 
                  if ( channelId != -1 && value.isEmpty() == false )
                  {
                     intent = new Intent(Strings.ACTION_FEEDBACK);
                     
                     intent.putExtra(Strings.KEY_FEEDBACK_TYPE, ActionNames.URL);
                     intent.putExtra(Strings.KEY_CHANNEL, channelId);
                     intent.putExtra(Strings.KEY_URL, value);
                  }
                  else
                  {
                     return;
                  }
                  
                  break;
               }
               case 7:
               {
                  channelId = data.optInt(Strings.KEY_ID, -1);
                  value = data.optString(Strings.KEY_NAME, "");
 
                  if ( channelId != -1 && value.isEmpty() == false )
                  {
                     intent = new Intent(Strings.ACTION_FEEDBACK);
                     
                     intent.putExtra(Strings.KEY_FEEDBACK_TYPE, ActionNames.TEXT);
                     intent.putExtra(Strings.KEY_CHANNEL, channelId);
                     intent.putExtra(Strings.KEY_TEXT, value);
                  }
                  else
                  {
                     return;
                  }
                  
                  break;
               }
               case 8:
               {
                  channelId = data.optInt(Strings.KEY_ID, -1);
                  
                  if ( channelId != -1 )
                  {
                     int outputId = data.optInt(Strings.KEY_OUTPUT, 0);
                     
                     intent = new Intent(Strings.ACTION_FEEDBACK);
                     
                     intent.putExtra(Strings.KEY_FEEDBACK_TYPE, ActionNames.OUTPUTS);
                     intent.putExtra(Strings.KEY_CHANNEL, channelId);
                     intent.putExtra(Strings.KEY_OUTPUT, outputId);
                     
                     JSONArray faders = data.optJSONArray(Strings.KEY_VALUES);
                     
                     // Output feedback is sent only with at least one value; an empty or missing
                     // values array falls through to the return below.
                     if ( (faders != null) && (faders.length() > 0) )
                     {
                        // compile an array of the id values and store in the intent
                        int[] faderIds = new int[faders.length()];                     
                        
                        for (int idx = 0; idx < faderIds.length; idx++)
                        {
                           // Each element must be an object; a bare number makes optJSONObject
                           // return null, and the exception ends the whole command.
                           faderIds[idx] = faders.optJSONObject(idx).optInt(Strings.KEY_VALUE, 0);
                        }
                        
                        intent.putExtra(Strings.KEY_VALUES, faderIds);
                        
                        // This break leaves the switch, so the completed intent is broadcast after
                        // it.
                        break;
                     }
                  }
                  
                  return;
               }
               case 9:
               {
                  channelId = data.optInt(Strings.KEY_ID, -1);
                  // Only the id is required; a missing title is sent as an empty string.
                  String name = data.optString(Strings.KEY_TITLE, "");
                  
                  if ( channelId != -1 )
                  {
                     intent = new Intent(Strings.ACTION_FEEDBACK);
                     
                     intent.putExtra(Strings.KEY_FEEDBACK_TYPE, ActionNames.TITLE);
                     intent.putExtra(Strings.KEY_CHANNEL, channelId);
                     intent.putExtra(Strings.KEY_TITLE, name);
                  }
                  else
                  {
                     return;
                  }
                  
                  break;
               }
               case 10:
               {
                  channelId = data.optInt(Strings.KEY_ID, -1);
                  
                  if ( channelId != -1 )
                  {
                     data.optString(Strings.KEY_NAME);
                     
                     intent = new Intent(Strings.ACTION_FEEDBACK);
                     
                     intent.putExtra(Strings.KEY_FEEDBACK_TYPE, ActionNames.SELECT);
                     intent.putExtra(Strings.KEY_CHANNEL, channelId);
                  }
                  else
                  {
                     return;
                  }
                  
                  break;
               }
               // The cleared feedback needs no data and is sent directly, so this command works
               // even when it has no data object.
               case 11:
               {
                  intent = new Intent(Strings.ACTION_FEEDBACK);
                  
                  intent.putExtra(Strings.KEY_FEEDBACK_TYPE, ActionNames.CLEARED);
                  
                  broadcastIntent(intent);
                  
                  return;
               }
               case 12:
               {
                  channelId = data.optInt(Strings.KEY_ID, -1);

                  if ( channelId != -1 )
                  {
                     value = data.optString(Strings.KEY_NAME);
                     
                     intent = new Intent(Strings.ACTION_FEEDBACK);
                     
                     intent.putExtra(Strings.KEY_FEEDBACK_TYPE, ActionNames.LABEL);
                     intent.putExtra(Strings.KEY_CHANNEL, channelId);
                     intent.putExtra(Strings.KEY_NAME, value);
                  }
                  else
                  {
                     return;
                  }
                  
                  break;
               }
               case 13:
               {
                  String path = data.optString(Strings.KEY_PATH);

                  // Only the last path segment is forwarded; for example, "/a/b/c.png" becomes
                  // "c.png", and a missing path becomes "".
                  String fileName = new File(path).getName();
                  
                  intent = new Intent(Strings.ACTION_FEEDBACK);

                  intent.putExtra(Strings.KEY_FEEDBACK_TYPE, ActionNames.FILE);
                  intent.putExtra(Strings.KEY_PATH, fileName);
                  
                  break;
               }
               case 14:
               {
                  String inputId = data.optString(Strings.KEY_INPUT);
                  // A crossfade without a mode or time sends mode 1 and time 0, and is broadcast
                  // directly from here.
                  int blendMode = data.optInt(Strings.KEY_MODE, 1);
                  int transTime = data.optInt(Strings.KEY_TIME, 0);
                  
                  intent = new Intent(Strings.ACTION_FEEDBACK);
                  
                  intent.putExtra(Strings.KEY_FEEDBACK_TYPE, ActionNames.CROSSFADE);
                  intent.putExtra(Strings.KEY_INPUT, inputId);
                  intent.putExtra(Strings.KEY_MODE, blendMode);
                  intent.putExtra(Strings.KEY_TIME, transTime);
                  
                  broadcastIntent(intent);
                  
                  return;
               }
               default:
               {
                  // Codes beyond the first fifteen are handled here, and every branch returns, so
                  // none reaches the shared broadcast.
                  switch ( actionCode )
                  {
                     case 24:
                     {
                        // A heartbeat command runs the same check as the timer, on the calling
                        // thread and outside the five-second schedule.
                        checkHeartbeat();
                        
                        return;
                     }
                     case 25:
                     {
                        // reply with identify, ready and hello
                        sendIdentify();
                        sendReady();
                        sendHello();
                        
                        return;
                     }
                     case 26:
                     {
                        // Reads the same data object as above; a status command without a status
                        // list does nothing.
                        JSONObject payload = jsonObject.optJSONObject(Strings.KEY_DATA);
                        
                        if ( payload != null )
                        {
                           JSONArray statusArray = payload.optJSONArray(ActionNames.STATUS_LIST);
                           
                           if ( statusArray != null )
                           {
                              for ( int idx = 0; idx < statusArray.length(); idx++ )
                              {
                                 JSONObject entry = statusArray.optJSONObject(idx);
                                 
                                 if ( entry != null )
                                 {
                                    // Each entry's type is resolved through messageCodes, the same
                                    // table used for top-level actions.
                                    String entryAction = entry.optString(Strings.KEY_TYPE, "");
                                    
                                    JSONObject entryDestination = entry.optJSONObject(Strings.KEY_DESTINATION);
                                    
                                    int entryActionCode = -1;

                                    // make sure we only attempt to load known action types
                                    if ( ActionCodes.messageCodes.containsKey(entryAction) )
                                    {
                                       entryActionCode = ActionCodes.messageCodes.get(entryAction);
                                    }

                                    switch ( entryActionCode )
                                    {
                                       case 18:
                                       {
                                          if ( entryDestination != null )
                                          {
                                             // The entry's destination object is passed to
                                             // applyStatus(), which looks inside it for a devices
                                             // array.
                                             applyStatus(entryDestination);
                                          }
                                          
                                          break;
                                       }
                                       case 19:
                                       {
                                          // The status is read before the address check; it goes
                                          // out only if zone, port and id all match this client.
                                          String status = entryDestination != null ? entryDestination.optString(Strings.KEY_STATUS, "") : "";
                                         
                                          JSONObject destination = entry.optJSONObject(Strings.KEY_DESTINATION);
                                          
                                          if ( destination != null )
                                          {
                                             int zoneId = destination.optInt(Strings.KEY_ZONE, 0);
                                             int portId = destination.optInt(Strings.KEY_PORT, 0);
                                             String id = destination.optString(Strings.KEY_CLIENT_ID);
                             
                                             if ( (zoneId == this.dstZone) && (portId == this.dstPort) && (id.equals(clientId)) )
                                             {
                                                broadcastAction(Strings.ACTION_QUERY_RESULT, status);                                                
                                             }
                                          }
                                          
                                          break;
                                       }
                                       case 20:
                                       {
                                          JSONObject destination = entry.optJSONObject(Strings.KEY_DESTINATION);
                                          
                                          if ( destination != null )
                                          {
                                             int zoneId = destination.optInt(Strings.KEY_ZONE, 0);
                                             int portId = destination.optInt(Strings.KEY_PORT, 0);
                                             String id = destination.optString(Strings.KEY_CLIENT_ID);
                             
                                             if ( (zoneId == this.dstZone) && (portId == this.dstPort) && (id.equals(clientId)) )
                                             {
                                                // dispatchCommands() checks the same three fields
                                                // again before broadcasting.
                                                dispatchCommands(entry);
                                             }
                                          }
                                          
                                          break;
                                       }
                                       default:
                                       {
                                          break;
                                       }
                                    }
                                 }
                              }
                           }
                        }
                        
                        return;
                     }
                     case 27:
                     {
                        channelId = data.optInt(Strings.KEY_ID, -1);
                        
                        int level = data.optInt(Strings.KEY_DATA, -1);
                        
                        // Levels are accepted from 0 to 100 inclusive and broadcast directly;
                        // anything else is ignored.
                        if ( (channelId != -1) && (level >= 0) && (level <= 100) )
                        {
                           intent = new Intent(Strings.ACTION_FEEDBACK);
                           
                           intent.putExtra(Strings.KEY_FEEDBACK_TYPE, ActionNames.LEVEL);
                           intent.putExtra(Strings.KEY_CHANNEL, channelId);
                           intent.putExtra(Strings.KEY_DATA, level);
                           
                           broadcastIntent(intent);
                        }
                        
                        return;
                     }
                     // Codes with no case, and actions missing from messageCodes, are dropped.
                     default:
                     {
                        return;
                     }
                  }
               }
            }
            
            // broadcast the intent
            broadcastIntent(intent);
         }
         else if ( data != null )
         {
            data.optString(Strings.KEY_INFO, "");
            
            // Clock data counts only from this client's source zone, and receiving it refreshes
            // the activity time like any other message.
            if ( srcZone == this.srcZone )
            {
               lastActivityNanos = System.nanoTime();
               
               String date = data.optString(Strings.KEY_CLOCK_DATE, "");
               String time = data.optString(Strings.KEY_CLOCK_TIME, "");
               // Date and time are joined with one space and parsed with DATE_TIME_FORMAT, using
               // the device's default time zone.
               String dateTime = String.format("%s %s", date, time);
               
               SimpleDateFormat format = new SimpleDateFormat(Strings.DATE_TIME_FORMAT, Locale.US);
               
               // If parsing fails, the current time is used, which gives an offset near 0.
               // Otherwise the offset is local minus remote; for example, local 10,000 ms and
               // remote 7,000 ms give +3,000, so a positive offset means the local clock is ahead.
               long remoteMillis = System.currentTimeMillis();
               
               try
               {
                  remoteMillis = format.parse(dateTime).getTime();
               }
               catch (ParseException pe) { pe.printStackTrace(); }
               catch (Exception ex) { ex.printStackTrace(); }
               
               // difference between the local clock and the reported clock
               long offset = System.currentTimeMillis() - remoteMillis;
               
               Intent intent = new Intent(Strings.ACTION_SYSTEM);
               
               intent.putExtra(Strings.KEY_FEEDBACK_TYPE, ActionNames.CLOCK);
               intent.putExtra(Strings.KEY_CLOCK_DATE, date);
               intent.putExtra(Strings.KEY_CLOCK_TIME, time);
               intent.putExtra(Strings.KEY_CLOCK_OFFSET, offset);
               
               broadcastIntent(intent);
            }
         }
      } 
      catch (Exception e) { e.printStackTrace(); }        
   }
   
   /**
    *  Stops the keep-alive timer, clears the client id and quits the looper, so the looper thread
    *  ends.
    */
   public void shutdown()
   {
      // Stops the heartbeat and quits the looper but does not unbind; disconnect() calls this
      // after unbinding.
      running = false;
      
      // cancel the keep alive timer
      cancelTimer();
      
      // After this, filters that compare incoming client ids accept only messages tagged with an
      // empty id.
      clientId = "";
      
      if ( looper != null )
      {
         // The null check covers a call made before the looper thread has set the field; once
         // quit, the looper cannot run again.
         looper.quit();
      }
   }
   
   /**
    * Sends a ready message to the supplied zone-port destination
    */
   public void sendReady()
   {
      JsonMessage jsonMessage = new JsonMessage(Strings.MSG_TYPE_QUERY, ActionNames.READY, ActionNames.READY);

      ArrayList<String> statusList = new ArrayList<String>();
      // initialValue is sent as the only parameter, and the ready action also fills the message's
      // third field.
      statusList.add(initialValue);
      
      jsonMessage.setParams(statusList);
     
      byte[] dsBytes = Packet.encode(dstZone, dstPort, srcSlot, srcZone, srcPort, jsonMessage.toString());
      
      sendPacket(dsBytes);
   } 
   
   /**
    * Handles keep-alive timer events: sends a status report and checks the number of seconds since
    * the last activity to determine the current mode of the associated device. Broadcasts the
    * elapsed seconds when the device stops responding, and rebroadcasts the fallback status when
    * no status has been received for longer than the resend interval.
    */
   public void checkHeartbeat()
   {
      // Timer ticks continue while running is false but return here, so no report is sent until
      // the run signal or connect() sets running again.
      if (!running) 
         return;
      
      // A status report goes out on every tick, even when the device has been silent.
      JsonStatusReport jsonStatusReport = new JsonStatusReport(sessionToken);
     
      byte[] dsBytes = Packet.encode(dstZone, dstPort, srcSlot, srcZone, srcPort, jsonStatusReport.toString());

      sendPacket(dsBytes);      
              
      // get current nanosecond time
      long nanoTime = System.nanoTime();
      
      // get seconds since last device activity
      long seconds = TimeUnit.NANOSECONDS.toSeconds(nanoTime - lastActivityNanos);
      
      // check if enough time has passed for the mode to be 'not responding'
      if ( seconds >= idleTimeoutSeconds )
      {
         // ACTION_NOT_RESPONDING is broadcast only on the move from normal to fallback. For
         // example, with activity at 0 s and ticks every 5 s, the ticks at 5 and 10 s stay normal,
         // the tick at 15 s broadcasts "15", and the tick at 20 s broadcasts nothing.
         if ( currentMode == normalMode )
         {
            // Seconds are truncated, so 15.9 s of silence is reported as "15".
            String value = String.format("%d", seconds);
            
            broadcastAction(Strings.ACTION_NOT_RESPONDING, value);
         }
         
         currentMode = fallbackValue;
      }
      else
      {
         // Any activity within the timeout returns the client to normal mode, so a later silence
         // can broadcast ACTION_NOT_RESPONDING again.
         currentMode = normalMode;
      }
      
      // do we need to resend the last reported status?
      if ( (currentMode == normalMode) &&
           (TimeUnit.NANOSECONDS.toSeconds(nanoTime - lastSentNanos) > resendIntervalSeconds) &&
           (lastReportedStatus.equals(fallbackValue) == false) )
      {
         // Sent when in normal mode, more than resendIntervalSeconds have passed since the last
         // status, and the last status is not already fallbackValue. For example, a status at 0 s
         // is followed by this broadcast on the tick at 20 s, not the one at 15 s, because the
         // test is strictly greater.
         broadcastAction(Strings.ACTION_DEVICE_STATUS, fallbackValue);

         lastReportedStatus = fallbackValue;
         // Updating both fields stops the fallback status being broadcast again until a real
         // status arrives.
         lastSentNanos = nanoTime;
      }
   }
   
   /**
    * This message handler is used to process messages received from the packet service
    */
   public class IncomingHandler extends Handler 
   {
      /**
       * Runs on the looper thread for every message the service sends to replyMessenger; the
       * client id in each message's data decides whether this client handles it.
       */
      @Override 
      public void handleMessage(Message incomingMessage)
      { 
         Looper.myLooper();
         Looper.getMainLooper();
         
         Bundle bundle;
         
         // getData() returns an empty Bundle when none was attached, so a message without data
         // fails the client-id check below instead of throwing.
         bundle = incomingMessage.getData();
         
         String tunnelClientId = bundle.getString(Strings.KEY_CLIENT_ID);
         
         // Messages for other clients, or without an id, are ignored; after shutdown() only
         // messages tagged with an empty id get through.
         if ( (tunnelClientId == null) || (tunnelClientId.equals(clientId) == false) )
            return;
         
         String action;
         
         switch ( incomingMessage.what )
         {
            // Codes 11, 14, 15, 16, 18 and 51 each shut the client down and are then passed on as
            // a tunnel action with an empty value by the broadcastAction() call at the end.
            case 11:
            {
               shutdown();
               
               action = Strings.ACTION_TUNNEL_SHUTDOWN;
               
               break;
            }
            case 13: 
            {
               // The run signal marks the client ready, restarts the keep-alive timer, and is then
               // passed on as ACTION_TUNNEL_RUN.
               running = true;
               setReady(true);
               
               startKeepAlive();
               
               action = Strings.ACTION_TUNNEL_RUN;
               
               break;
            }
            case 14:
            {
               shutdown();
               
               action = Strings.ACTION_TUNNEL_PAUSE;
               
               break;
            }
            case 15:
            {
               shutdown();
               
               action = Strings.ACTION_TUNNEL_STOP;
               
               break;
            }
            case 16:
            {
               shutdown();
               
               action = Strings.ACTION_TUNNEL_HALT;
               
               break;
            }
            case 18:
            {
               shutdown();
               
               action = Strings.ACTION_TUNNEL_CLOSED;
               
               break;
            }
            case 51:
            {
               shutdown();
               
               action = Strings.ACTION_TUNNEL_ERROR;
               
               break;
            }
            // A controller key not yet known goes out with the key and its fingerprint, so the
            // page can ask whether to accept it.
            case 20:
            {
               Intent intent = new Intent(Strings.ACTION_SESSION_HOST_KEY_NEW);

               // Every extra from the service message is copied, including the client id; it is
               // sent directly, so no device class is added.
               intent.putExtras(bundle);

               broadcaster.sendBroadcast(intent);

               return;
            }
            // These two codes are accepted and dropped without a broadcast.
            case 21:
            case 29:
            {
               return;
            }
            case 22: 
            { 
               byte[] byteArray;
               String packetContent;
               
               // extract the packet data from the bundle
               packetContent = bundle.getString(payloadKey);

               byteArray = packetContent.getBytes();
               
               // Appends to the same buffer the broadcast receiver uses, so packet text from
               // either path can complete a packet begun by the other.
               messageBuffer.append(byteArray, byteArray.length);

               // Drains every complete packet and returns when the buffer has none left; unlike
               // the receiver, it does not pause between packets.
               while(true)
               {
                  // check if we have any messages remaining to be processed
                  Packet packet = messageBuffer.nextPacket();
                  
                  // no remaining messages
                  if ( packet == null )
                     return;
                  
                  int packetSrcZone = packet.getSrcZone();         
                  int packetSrcPort = packet.getSrcPort();
                  
                  int packetDstZone = packet.getDstZone();         
                  int packetDstPort = packet.getDstPort();         
                  
                  int packetSlot = packet.getSlot();
                  
                  // a destination zone of -1 addresses every client
                  if ( (((packetDstZone == dstZone) && (packetDstPort == dstPort)) || (packetDstZone == -1))
                       && (packetSrcZone == srcZone) && (packetSrcPort == srcPort) && (packetSlot == srcSlot) )
                  {
                     // Destination and source are checked together: the destination must match or
                     // have zone -1, and source zone, port and slot must all match.
                     processPacket(packet);
                  }
               }
            }
            case 23:
            {
               // Code 23 fully disconnects, the same as the broadcast receiver's code 23.
               disconnect();
               
               return;
            }
            default:
            {
               // Codes not listed above go to Handler's default handling and produce no broadcast.
               super.handleMessage(incomingMessage);
            
               return;
            }
         } 
         
         // Only the state-change cases reach this line, so their action names are broadcast with
         // an empty value under payloadKey.
         broadcastAction(action, "");
      }
   }     
}
