/*
 * Links the app to a remote service over Android Messengers and turns the JSON packets it receives
 * into local broadcast intents. The constructor starts a looper thread that owns the local
 * Messenger, then builds a packet buffer and a broadcast receiver. onStart registers that
 * receiver, binds the service and enables sending, and onServiceConnected then hands the service
 * the reply Messenger. Incoming bytes, whether from ServiceHandler (code 22) or from the receiver
 * (ACTION_INCOMING), go into the shared buffer and come out as packets. Packets addressed to this
 * client are parsed by handlePacket, routed by handleObject and handleEvents, and rebroadcast;
 * onStop and reset tear the session down.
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
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cliente de un servicio remoto: recibe paquetes por Messenger o por broadcast local y los
 * reenvía al resto de la aplicación como intents.
 */
public class RemoteServiceClient extends ServiceBase  implements ServiceConnection
{
    //ATRIBUTOS
    public volatile Messenger localMessenger = null;                      // Buzón local (cliente)
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; sendToService sends nothing
     * while it is null.
     */
    public Messenger remoteMessenger = null;                       // Buzón remoto (servidor)
    /**
     * Set on the handler thread before localMessenger. onStop calls quit() on it, which ends that
     * thread's loop.
     */
    public Looper looper = null;                                   // Looper del hilo local

    /**
     * ServiceHandler personalizado, redefine el método handleMessage, el cual manejará los
     * mensajes entrantes que provengan del servicio remoto
     */
    public class ServiceHandler extends Handler
    {
        /**
         * Runs on the looper thread created in the constructor, for each Message the remote
         * service sends to localMessenger. These "what" codes are a different number space from
         * the JSON action codes that handleObject switches on.
         */
        @Override
        public void handleMessage(Message msg)
        {
            Looper.myLooper();
            Looper.getMainLooper();

            // Codes 11, 14, 15, 16 and 18 all broadcast an event and then call reset. The
            // broadcast comes first so that it still carries the current clientTag.
            switch (msg.what)
            {
                //Mensajes del servicio que ocasionan el shutdown
                case 11:
                    // reset() stops the keep-alive timer and clears active, so keepAlive does
                    // nothing until code 13 arrives again.
                    broadcastEvent(Strings.ACTION_CONNECT_FAILED, "");
                    reset();
                    break;
                case 18:
                    broadcastEvent(Strings.ACTION_CLOSED, "");
                    reset();
                    break;
                case 14:
                    broadcastEvent(Strings.ACTION_DISCONNECTED, "");
                    reset();
                    break;
                case 15:
                    broadcastEvent(Strings.ACTION_REFUSED, "");
                    reset();
                    break;
                case 16:
                    broadcastEvent(Strings.ACTION_LOST, "");
                    reset();
                    break;

                //Mensajes recibidos durante el ciclo de vida del servicio
                case 13:
                    // Code 13 marks the link as live. Setting active before startTimer lets the
                    // first keepAlive tick, 5 s later, find it true.
                    active = true;
                    setReady(true);
                    startTimer();
                    broadcastEvent(Strings.ACTION_CONNECTED, "");
                    break;
                case 21:
                case 29:
                    break;
                case 22:
                    // The payload arrives as a String under dataKey and becomes bytes in the
                    // platform default charset. Those bytes are appended to the same buffer the
                    // broadcast receiver fills, so partial packets from either path are joined
                    // there.
                    byte[] byteArray = msg.getData().getString(dataKey).getBytes();
                    buffer.append(byteArray, byteArray.length);

                    // Drains every complete packet now in the buffer. A packet cut in the middle
                    // stays buffered until more bytes arrive.
                    Packet pkt;
                    while ((pkt = buffer.nextPacket()) != null)
                    {
                        int cl = pkt.getClassId();
                        int sc = pkt.getSubId();
                        int destinationId = pkt.getDestinationId();
                        pkt.getEchoId();
                        int gid = pkt.getGroupId();

                        // A packet passes if it is addressed to ownerId or broadcast to -1, and
                        // only if class, sub and group ids all match. With ownerId 7, a
                        // destination of 7 or -1 passes and a destination of 3 is dropped.
                        if (destinationId == ownerId || destinationId == -1)
                        {
                            if (cl == classId && sc == subId && gid == groupId)
                                handlePacket(pkt);
                        }
                    }
                    break;
                case 23:
                    // Code 23 runs the full shutdown, including looper.quit(), from inside this
                    // handler. Messages still queued on this looper after that are not delivered.
                    onStop();
                    break;

                //Mensajes no contemplados
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /**
     * Compared with each packet's destination id and with the owner field inside notifications and
     * sessions. It is also the first field given to Packet.encode.
     */
    public int ownerId;
    public int sessionId;
    /**
     * Key under which code-22 Messages carry their text payload.
     */
    public final String dataKey = Strings.KEY_DATA;

    //Buffer para el almacenamiento de paquetes
    public MessageBuffer buffer;

    /**
     * Built by initReceiver and registered only in onStart. onStop unregisters it, with the filter
     * built alongside it.
     */
    public BroadcastReceiver receiver;
    public IntentFilter filter;
    public Timer timer;
    /**
     * True between a code-13 connect, or onStart, and the next reset. keepAlive returns at once
     * while it is false.
     */
    public boolean active;
    /**
     * Last value sent with ACTION_VALUE. handleConfig compares against it so that an unchanged
     * value is not broadcast twice.
     */
    public String lastValue;
    public Context context;
    /**
     * Every event and response goes through this manager, so intents stay inside the app's own
     * process.
     */
    public LocalBroadcastManager broadcastManager;

    //MÉTODOS
    public final void activate()
    {
        // Enables sendToService. onStart calls it after binding starts, but sending also waits for
        // remoteMessenger.
        connected = true;
    }
    /**
     * The guard makes repeated calls harmless; the result is false either way.
     */
    public final void deactivate()
    {
        if (connected)
            connected = false;
    }
    /**
     * Wraps raw packet bytes in a Message with what = 19 under KEY_DATA. It sends only while
     * connected and bound, and otherwise drops the bytes without notice.
     */
    public final void sendToService(byte[] data)
    {
        if (connected && remoteMessenger != null)
        {
            try
            {
                Bundle extras = new Bundle();
                extras.putByteArray(Strings.KEY_DATA, data);
                // Message.obtain reuses a pooled Message instead of allocating one.
                Message msg = Message.obtain(null, 19);
                msg.setData(extras);
                // replyTo tells the service which Messenger should receive its answers, which
                // lands them in ServiceHandler.
                msg.replyTo = localMessenger;
                remoteMessenger.send(msg);
            }
            catch (RemoteException e)
            {
            }
        }
    }
    /**
     * Sends an action with a string payload under KEY_DATA. An empty string is used when the event
     * carries no data.
     */
    public void broadcastEvent(String action, String data)
    {
        Intent intent = new Intent(action);
        // Every event carries clientTag, the end of a session's too. After reset() that tag is "".
        intent.putExtra(Strings.KEY_TARGET, clientTag);
        intent.putExtra(Strings.KEY_DATA, data);

        broadcastManager.sendBroadcast(intent);
    }
    /**
     * Unlike broadcastEvent, this keeps the extras the caller already set and only adds the target
     * tag.
     */
    public void dispatchIntent(Intent intent)
    {
        intent.putExtra(Strings.KEY_TARGET, clientTag);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * classId, subId and groupId are the packet filter for this client. They go into Packet.encode
     * in the order groupId, classId, subId, after ownerId and sessionId.
     */
    public int classId;
    public int subId;
    public int groupId;
    /**
     * Gate for sendToService. Set by activate and cleared by deactivate.
     */
    public boolean connected;

    /**
     * Ids are stored before the looper thread starts. initReceiver, called at the end, reads
     * ownerId and sessionId, so those ids must already be in place when it runs.
     */
    public RemoteServiceClient(int classId, int subId, int groupId, int ownerId, int sessionId)
    {
        // The 23 passed here is also the what code that triggers onStop in ServiceHandler.
        super(Strings.SERVICE_ACTION, 23, Strings.SERVICE_PACKAGE, Strings.SERVICE_CLASS);
        HostValidator.setEnabled(true);

        active = false;
        localMessenger = null;
        remoteMessenger = null;

        lastValue = "";
        System.nanoTime();

        // Uses the application context, so the broadcast manager does not hold an Activity.
        // onStart later replaces this field with the context it is given.
        context = ControlApplication.getInstance();
        broadcastManager = LocalBroadcastManager.getInstance(context);

        this.classId = classId;
        this.subId = subId;
        this.groupId = groupId;
        this.ownerId = ownerId;
        this.sessionId = sessionId;

        // This thread exists only to own a Looper, so that incoming service Messages are handled
        // off the main thread.
        new Thread(new Runnable()
        {
            public void run()
            {
                Looper.prepare();

                // The handler is built after Looper.prepare(), so messages to localMessenger run
                // on this background thread, not the main thread. The constructor waits for it,
                // and looper is set before it, so onStop always finds it.
                looper = Looper.myLooper();
                localMessenger = new Messenger(new ServiceHandler());

                Looper.getMainLooper();
                // loop() blocks for the life of the thread, until onStop quits this looper.
                Looper.loop();
            }
        }).start();

        // No request may go out before the local messenger exists.
        while (localMessenger == null)
        {
            // localMessenger is volatile, so this loop sees the write made on the other thread,
            // and the looper written just before it. yield lets that thread run while the caller
            // spins.
            Thread.yield();
        }

        // Builds the buffer, filter and receiver but does not register the receiver. Until onStart
        // runs, ACTION_INCOMING broadcasts are not received.
        initReceiver();
        // These two broadcasts are sent from the constructor, before any service binding.
        // Listeners get a connected event and the default value as soon as the client exists.
        broadcastEvent(Strings.ACTION_CONNECTED, "");
        broadcastEvent(Strings.ACTION_VALUE, Strings.DEFAULT_VALUE);
        lastValue = Strings.DEFAULT_VALUE;
    }
    /**
     * Runs on the timer thread every 5 s, and directly after a code-16 action in handleObject. It
     * does no work unless the session is active.
     */
    public void keepAlive()
    {
        if (!active)
            return;

        System.nanoTime();
    }
    /**
     * The "1" is sent as the data string of ACTION_ERROR. Case 21 of handleObject uses the same
     * action but with a zone name as data.
     */
    public void notifyError()
    {
        broadcastEvent(Strings.ACTION_ERROR, "1");
    }
    /**
     * Maps the string under KEY_ACTION to an integer through ActionCodes.ACTION_CODES and builds
     * one intent per recognised action. An unknown name gives -1, which falls to default and does
     * nothing. Any exception, including one from an absent payload, is caught at the end, so only
     * this object is lost and handlePacket goes on with the next one.
     */
    public void handleObject(JSONObject response, Packet pkt)
    {
        try
        {
            String name = response.optString(Strings.KEY_ACTION, "");
            JSONObject data = response.optJSONObject(Strings.KEY_PAYLOAD);
            response.optString(Strings.KEY_STATUS, "");
            int sourceId = pkt.getClassId();

            if (sourceId == classId)
                System.nanoTime();

            // The lookup checks the key first, so an action missing from the map becomes -1
            // instead of unboxing a null Integer.
            switch (ActionCodes.ACTION_CODES.containsKey(name) ? ActionCodes.ACTION_CODES.get(name) : -1)
            {
                // On action 16 the client reports an error, then sends a fresh handshake. That
                // handshake reaches the service only while connected and bound.
                case 16:
                    notifyError();
                    keepAlive();
                    sendHandshake();
                    break;
                // Action 17 carries a list of notifications. Each one has its own name, looked up
                // in the same code map: 18 is config, 19 is a state value and 20 is an event set.
                // Entries that are not objects are skipped.
                case 17:
                {
                    JSONObject payload = response.optJSONObject(Strings.KEY_PAYLOAD);
                    if (payload == null)
                        break;

                    JSONArray notifications = payload.optJSONArray(ActionNames.NOTIFICATIONS);
                    if (notifications == null)
                        break;

                    for (int i=0; i<notifications.length(); i++)
                    {
                        JSONObject notification = notifications.optJSONObject(i);

                        if (notification == null)
                            continue;

                        String notificationName = notification.optString(Strings.KEY_NOTIFICATION, "");
                        JSONObject params = notification.optJSONObject(Strings.KEY_PARAMS);

                        switch (ActionCodes.ACTION_CODES.containsKey(notificationName) ? ActionCodes.ACTION_CODES.get(notificationName) : -1)
                        {
                            case 18:
                                if (params != null)
                                    handleConfig(params);
                                break;
                            case 19:
                            {
                                // Without params the value is "". The owner and target checks
                                // below still need params, read again under the same key, so
                                // nothing is sent when params is absent.
                                String value = params != null ? params.optString(Strings.KEY_VALUE, "") : "";
                                JSONObject target = notification.optJSONObject(Strings.KEY_PARAMS);

                                if (target != null)
                                {
                                    int owner = target.optInt(Strings.KEY_OWNER, 0);
                                    String tag = target.optString(Strings.KEY_TARGET);

                                    // A state is broadcast only to the matching owner and tag.
                                    // With ownerId 7, a notification with owner 7 and this
                                    // client's tag is forwarded, and one with owner 3 is ignored.
                                    if (owner == ownerId && tag.equals(clientTag))
                                        broadcastEvent(Strings.ACTION_STATE, value);
                                }
                                break;
                            }
                            // Event sets get the same owner and tag check inside handleEvents.
                            case 20:
                                handleEvents(notification);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                }
                // The error event carries the zone string, or "" when the key is absent, because
                // optString has no fallback given here.
                case 21:
                    if (data != null)
                    {
                        String service = data.optString(Strings.KEY_ZONE);
                        broadcastEvent(Strings.ACTION_ERROR, service);
                    }
                    break;
                // Time sync is handled only when the packet's class id equals this client's
                // classId. It publishes the remote date, time and clock offset.
                case 22:
                {
                    if (data == null)
                        break;

                    data.optString(Strings.KEY_MESSAGE, "");

                    if (sourceId == classId)
                    {
                        System.nanoTime();

                        String date = data.optString(Strings.KEY_DATE, "");
                        String time = data.optString(Strings.KEY_TIME, "");
                        // Date and time are joined with one space before parsing. A date "D" and a
                        // time "T" give "D T", which must match Strings.DATE_TIME_FORMAT.
                        String dateTime = String.format("%s %s", date, time);
                        SimpleDateFormat format = new SimpleDateFormat(Strings.DATE_TIME_FORMAT);
                        // Starts at the current time, so if parsing fails the offset computed
                        // below stays near 0 ms rather than failing.
                        long remoteMillis = System.currentTimeMillis();

                        try
                        {
                            // When both parse, the offset is the local time minus the remote time.
                            // A remote clock 1500 ms behind gives an offset of +1500.
                            remoteMillis = format.parse(dateTime).getTime();
                        }
                        catch (ParseException e)
                        {
                            e.printStackTrace();
                        }

                        // Diferencia entre la hora local y la hora informada
                        long offset = System.currentTimeMillis() - remoteMillis;

                        Intent timeIntent = new Intent(Strings.ACTION_TIME);
                        timeIntent.putExtra(Strings.KEY_RESPONSE, ActionNames.TIME_SYNC);
                        timeIntent.putExtra(Strings.KEY_DATE, date);
                        timeIntent.putExtra(Strings.KEY_TIME, time);
                        timeIntent.putExtra(Strings.KEY_TIME_OFFSET, offset);

                        dispatchIntent(timeIntent);
                    }
                    break;
                }
                // Accepts only a device id and a level of 0 to 100 inclusive. A missing level (-1)
                // or 101 sends nothing, while 0 and 100 pass.
                case 27:
                {
                    int pi = data.optInt(Strings.KEY_DEVICE_ID, -1);
                    int vol = data.optInt(Strings.KEY_PAYLOAD, -1);

                    if (pi == -1 || vol < 0 || vol > 100)
                        break;

                    Intent balanceIntent = new Intent(Strings.ACTION_RESPONSE);
                    balanceIntent.putExtra(Strings.KEY_RESPONSE, ActionNames.BALANCE);
                    balanceIntent.putExtra(Strings.KEY_ID, pi);
                    balanceIntent.putExtra(Strings.KEY_PAYLOAD, vol);

                    dispatchIntent(balanceIntent);
                    break;
                }
                // Actions 0 and 1 share one handler. A connection response goes out only when both
                // a device id and a non-negative error number are present, so a missing KEY_NUMBER
                // (-1) sends nothing.
                case 0:
                case 1:
                {
                    int serviceId = data.optInt(Strings.KEY_DEVICE_ID, -1);

                    if (serviceId != -1)
                    {
                        Intent intent = new Intent(Strings.ACTION_RESPONSE);

                        intent.putExtra(Strings.KEY_RESPONSE, ActionNames.CONNECTION);
                        intent.putExtra(Strings.KEY_ID, serviceId);

                        int errorCode = data.optInt(Strings.KEY_NUMBER, -1);
                        if (errorCode >= 0)
                        {
                            intent.putExtra(Strings.KEY_NUMBER, errorCode);

                            dispatchIntent(intent);
                        }
                    }
                    break;
                }
                // Actions 2, 3 and 4 have the same shape and need a device id plus a non-empty
                // zone. Each one differs only in the response name placed under KEY_RESPONSE.
                case 2:
                {
                    int unmuteAllPi = data.optInt(Strings.KEY_DEVICE_ID, -1);
                    String unmutedAllZone = data.optString(Strings.KEY_ZONE, "");

                    if (unmuteAllPi == -1 || unmutedAllZone.isEmpty())
                        break;

                    Intent unmuteIntent = new Intent(Strings.ACTION_RESPONSE);
                    unmuteIntent.putExtra(Strings.KEY_RESPONSE, ActionNames.UNMUTE_ALL);
                    unmuteIntent.putExtra(Strings.KEY_ID, unmuteAllPi);
                    unmuteIntent.putExtra(Strings.KEY_ZONE, unmutedAllZone);

                    dispatchIntent(unmuteIntent);
                    break;
                }
                case 3:
                {
                    int soloPi = data.optInt(Strings.KEY_DEVICE_ID, -1);
                    String soloZone = data.optString(Strings.KEY_ZONE, "");

                    if (soloPi == -1 || soloZone.isEmpty())
                        break;

                    Intent soloIntent = new Intent(Strings.ACTION_RESPONSE);
                    soloIntent.putExtra(Strings.KEY_RESPONSE, ActionNames.SOLO_ON);
                    soloIntent.putExtra(Strings.KEY_ID, soloPi);
                    soloIntent.putExtra(Strings.KEY_ZONE, soloZone);

                    dispatchIntent(soloIntent);
                    break;
                }
                case 4:
                {
                    int unsoloPi = data.optInt(Strings.KEY_DEVICE_ID, -1);
                    String unsoloZone = data.optString(Strings.KEY_ZONE, "");

                    if (unsoloPi == -1 || unsoloZone.isEmpty())
                        break;

                    Intent unsoloIntent = new Intent(Strings.ACTION_RESPONSE);
                    unsoloIntent.putExtra(Strings.KEY_RESPONSE, ActionNames.SOLO_OFF);
                    unsoloIntent.putExtra(Strings.KEY_ID, unsoloPi);
                    unsoloIntent.putExtra(Strings.KEY_ZONE, unsoloZone);

                    dispatchIntent(unsoloIntent);
                    break;
                }
                case 5:
                {
                    int pi = data.optInt(Strings.KEY_DEVICE_ID, -1);
                    int vol = data.optInt(Strings.KEY_PAYLOAD, -1);

                    if (pi == -1 || vol < 0 || vol > 100)
                        break;

                    Intent volIntent = new Intent(Strings.ACTION_RESPONSE);
                    volIntent.putExtra(Strings.KEY_RESPONSE, ActionNames.VOLUME);
                    volIntent.putExtra(Strings.KEY_ID, pi);
                    volIntent.putExtra(Strings.KEY_PAYLOAD, vol);

                    dispatchIntent(volIntent);
                    break;
                }
                case 6:
                {
                    int spkPi = data.optInt(Strings.KEY_DEVICE_ID, -1);
                    // The speaker id must be non-empty. It is copied under KEY_SPEAKER with the
                    // device id.
                    String spkId = data.optString(Strings.KEY_SPEAKER, "");

                    if (spkPi == -1 || spkId.isEmpty())
                        break;

                    Intent spkIntent = new Intent(Strings.ACTION_RESPONSE);
                    spkIntent.putExtra(Strings.KEY_RESPONSE, ActionNames.SPEAKER_BALANCE);
                    spkIntent.putExtra(Strings.KEY_ID, spkPi);
                    spkIntent.putExtra(Strings.KEY_SPEAKER, spkId);

                    dispatchIntent(spkIntent);
                    break;
                }
                case 7:
                {
                    int spkMutePi = data.optInt(Strings.KEY_DEVICE_ID, -1);
                    String spkMute = data.optString(Strings.KEY_ZONE, "");

                    if (spkMutePi == -1 || spkMute.isEmpty())
                        break;

                    Intent spkMuteIntent = new Intent(Strings.ACTION_RESPONSE);
                    spkMuteIntent.putExtra(Strings.KEY_RESPONSE, ActionNames.SPEAKER_MUTE);
                    spkMuteIntent.putExtra(Strings.KEY_ID, spkMutePi);
                    // For speaker mute, the zone string read from KEY_ZONE is sent under KEY_TEXT,
                    // so receivers must read it there.
                    spkMuteIntent.putExtra(Strings.KEY_TEXT, spkMute);

                    dispatchIntent(spkMuteIntent);
                    break;
                }
                // Sends one int per zone, taken from each entry's KEY_NUMBER, in array order. An
                // entry without a number gives 0. A missing or empty array sends nothing, even
                // though the device id was present.
                case 8:
                {
                    int pdId = data.optInt(Strings.KEY_DEVICE_ID, -1);

                    if (pdId == -1)
                        break;

                    int auxChannel = data.optInt(Strings.KEY_STATE, 0);
                    Intent getAllVolsIntent = new Intent(Strings.ACTION_RESPONSE);
                    getAllVolsIntent.putExtra(Strings.KEY_RESPONSE, ActionNames.ZONE_VOLUMES);
                    getAllVolsIntent.putExtra(Strings.KEY_ID, pdId);
                    getAllVolsIntent.putExtra(Strings.KEY_STATE, auxChannel);

                    JSONArray allZns = data.optJSONArray(Strings.KEY_VALUES);
                    if (allZns == null || allZns.length() <= 0)
                        break;

                    int totalZones = allZns.length();
                    int[] zoneVolsArray = new int[totalZones];

                    for (int i=0; i<totalZones; i++)
                        zoneVolsArray[i] = allZns.optJSONObject(i).optInt(Strings.KEY_NUMBER, 0);

                    getAllVolsIntent.putExtra(Strings.KEY_VALUES, zoneVolsArray);

                    dispatchIntent(getAllVolsIntent);
                    break;
                }
                case 9:
                {
                    // Only the device id is required here. The local zone is forwarded even when
                    // it is "".
                    int muteLclPi = data.optInt(Strings.KEY_DEVICE_ID, -1);
                    String muteLclZone = data.optString(Strings.KEY_LOCAL_ZONE, "");

                    if (muteLclPi == -1)
                        break;

                    Intent muteLclIntent = new Intent(Strings.ACTION_RESPONSE);
                    muteLclIntent.putExtra(Strings.KEY_RESPONSE, ActionNames.MUTE_LOCAL);
                    muteLclIntent.putExtra(Strings.KEY_ID, muteLclPi);
                    muteLclIntent.putExtra(Strings.KEY_LOCAL_ZONE, muteLclZone);

                    dispatchIntent(muteLclIntent);
                    break;
                }
                case 10:
                {
                    // The response carries only the device id. The zone read below is not added to
                    // the intent.
                    int unmuteLclPi = data.optInt(Strings.KEY_DEVICE_ID, -1);

                    if (unmuteLclPi == -1)
                        break;

                    data.optString(Strings.KEY_ZONE);

                    Intent unmuteLclIntent = new Intent(Strings.ACTION_RESPONSE);
                    unmuteLclIntent.putExtra(Strings.KEY_RESPONSE, ActionNames.UNMUTE_LOCAL);
                    unmuteLclIntent.putExtra(Strings.KEY_ID, unmuteLclPi);

                    dispatchIntent(unmuteLclIntent);
                    break;
                }
                case 11:
                {
                    // Mute-all needs no fields, so it is sent even when the payload is absent.
                    Intent muteAllIntent = new Intent(Strings.ACTION_RESPONSE);
                    muteAllIntent.putExtra(Strings.KEY_RESPONSE, ActionNames.MUTE_ALL);

                    dispatchIntent(muteAllIntent);
                    break;
                }
                case 12:
                {
                    int timeoutId = data.optInt(Strings.KEY_DEVICE_ID, -1);
                    if (timeoutId != -1)
                    {
                        // Without KEY_ZONE, the zone extra is "".
                        String service = data.optString(Strings.KEY_ZONE);
                        Intent timeoutIntent = new Intent(Strings.ACTION_RESPONSE);
                        timeoutIntent.putExtra(Strings.KEY_RESPONSE, ActionNames.TIMEOUT);
                        timeoutIntent.putExtra(Strings.KEY_ID, timeoutId);
                        timeoutIntent.putExtra(Strings.KEY_ZONE, service);

                        dispatchIntent(timeoutIntent);
                    }
                    break;
                }
                case 13:
                {
                    String trackChanged = data.optString(Strings.KEY_PATH);
                    // Only the last path element is kept. "/media/set/song.mp3" becomes
                    // "song.mp3".
                    String trackPath = new File(trackChanged).getName();

                    Intent trackChangedIntent = new Intent(Strings.ACTION_RESPONSE);
                    trackChangedIntent.putExtra(Strings.KEY_RESPONSE, ActionNames.TRACK);
                    trackChangedIntent.putExtra(Strings.KEY_PATH, trackPath);

                    dispatchIntent(trackChangedIntent);
                    break;
                }
                // Device info is always sent, with defaults: "" for the device, 1 for the platform
                // and 0 for the address.
                case 14:
                {
                    String devId = data.optString(Strings.KEY_DEVICE);
                    int platNum = data.optInt(Strings.KEY_PLATFORM, 1);
                    int ip = data.optInt(Strings.KEY_ADDRESS, 0);

                    Intent devIntent = new Intent(Strings.ACTION_RESPONSE);
                    devIntent.putExtra(Strings.KEY_RESPONSE, ActionNames.DEVICE);
                    devIntent.putExtra(Strings.KEY_DEVICE, devId);
                    devIntent.putExtra(Strings.KEY_PLATFORM, platNum);
                    devIntent.putExtra(Strings.KEY_ADDRESS, ip);

                    dispatchIntent(devIntent);
                    break;
                }
                default:
                    break;
            }
        }
        catch (Exception e)
        {
            // Catches every exception, so a malformed action never reaches handlePacket's loop.
            e.printStackTrace();
        }
    }
    /**
     * Checks ownership once for the whole set, then walks every key in the params object. Each key
     * name is looked up in ActionCodes.EVENT_CODES, and keys without a code, such as the owner and
     * target fields unless listed there, fall to default. Most codes map to an array of objects,
     * and each object becomes one ACTION_EVENT intent.
     */
    public void handleEvents(JSONObject event)
    {
        JSONObject events = event.optJSONObject(Strings.KEY_PARAMS);

        if (events == null)
            return;

        int evid = events.optInt(Strings.KEY_OWNER, 0);
        String target = events.optString(Strings.KEY_TARGET);

        // optString returns "" when the target key is absent, so a set without a target passes
        // only while clientTag is "", as it is after reset().
        if (evid != ownerId || !target.equals(clientTag))
            return;

        // names() is fetched again inside the loop, so the index i walks that key array by
        // position.
        int len = events.names().length();

        for (int i=0; i<len; i++)
        {
            String evName = events.names().optString(i);
            HashMap<String, Integer> eventCodes = ActionCodes.EVENT_CODES;
            int evCode = eventCodes.containsKey(evName) ? eventCodes.get(evName) : -1;

            switch (evCode)
            {
                case 0:
                {
                    JSONArray arrData = events.optJSONArray(evName);
                    int dataLen = arrData.length();

                    for (int i2=0; i2<dataLen; i2++)
                    {
                        JSONObject dat = arrData.optJSONObject(i2);

                        if (dat != null)
                        {
                            // Each object gives one interval event. Its interval defaults to 250
                            // when absent.
                            int interval = dat.optInt(Strings.KEY_INTERVAL, 250);

                            Intent intervalIntent = new Intent(Strings.ACTION_EVENT);
                            intervalIntent.putExtra(Strings.KEY_EVENT_TYPE, Strings.EVENT_INTERVAL);
                            intervalIntent.putExtra(Strings.KEY_INTERVAL, interval);
                            dispatchIntent(intervalIntent);
                        }
                    }
                    break;
                }
                case 1:
                {
                    int id = 0, estado = 0; String nombre = null;
                    String tipoBoton;
                    String etiqueta;

                    JSONArray arrData = events.optJSONArray(evName);
                    int dataLen = arrData.length();

                    for (int i2=0; i2<dataLen; i2++)
                    {
                        JSONObject dat = arrData.optJSONObject(i2);

                        if (dat != null)
                        {
                            JSONArray btn = dat.optJSONArray(Strings.KEY_ITEMS);

                            // The button array stays null when the item list is absent, so
                            // KEY_VALUES is then put as a null int array. An item that is not an
                            // object leaves 0 in its slot.
                            int[] array = null;
                            if(btn != null)
                            {
                                array = new int[btn.length()];
                                for (int j=0; j<btn.length(); j++)
                                {
                                    JSONObject boTON = btn.optJSONObject(j);

                                    if (boTON != null)
                                    {
                                        array[j] = boTON.optInt(Strings.KEY_NUMBER, 0);
                                    }
                                }
                            }

                            id = dat.optInt(Strings.KEY_ID);
                            estado = dat.optInt(Strings.KEY_STATE);
                            nombre = dat.optString(Strings.KEY_NAME, null);
                            tipoBoton = dat.optString(Strings.KEY_LABEL_TYPE, "");
                            etiqueta = dat.optString(Strings.KEY_LABEL, "");

                            Intent gpioIntent = new Intent(Strings.ACTION_EVENT);
                            gpioIntent.putExtra(Strings.KEY_EVENT_TYPE, Strings.EVENT_INPUT);
                            gpioIntent.putExtra(Strings.KEY_ID, id);
                            gpioIntent.putExtra(Strings.KEY_STATE, estado);
                            gpioIntent.putExtra(Strings.KEY_NAME, nombre);
                            gpioIntent.putExtra(Strings.KEY_VALUES, array);
                            // The label type and label are added only when non-empty, so receivers
                            // must allow those extras to be missing.
                            if(!tipoBoton.isEmpty())
                                gpioIntent.putExtra(Strings.KEY_LABEL_TYPE, tipoBoton);
                            if(!etiqueta.isEmpty())
                                gpioIntent.putExtra(Strings.KEY_LABEL,etiqueta);
                            dispatchIntent(gpioIntent);
                        }
                    }
                    break;
                }
                // Switch events carry only the id, the name (null if absent) and the optional
                // labels.
                case 2:
                {
                    int id = 0; String nombre = null;
                    String tipoEtiqueta;
                    String etiqueta;

                    JSONArray arrData = events.optJSONArray(evName);
                    int dataLen = arrData.length();

                    for (int i2=0; i2<dataLen; i2++)
                    {
                        JSONObject dat = arrData.optJSONObject(i2);

                        if (dat != null)
                        {
                            id  = dat.optInt(Strings.KEY_ID);
                            nombre = dat.optString(Strings.KEY_NAME,null);

                            tipoEtiqueta = dat.optString(Strings.KEY_LABEL_TYPE, "");
                            etiqueta = dat.optString(Strings.KEY_LABEL, "");

                            Intent gpoIntent = new Intent(Strings.ACTION_EVENT);
                            gpoIntent.putExtra(Strings.KEY_EVENT_TYPE, Strings.EVENT_SWITCH);
                            gpoIntent.putExtra(Strings.KEY_ID, id);
                            gpoIntent.putExtra(Strings.KEY_NAME,nombre);
                            if(!tipoEtiqueta.isEmpty())
                                gpoIntent.putExtra(Strings.KEY_LABEL_TYPE, tipoEtiqueta);
                            if(!etiqueta.isEmpty())
                                gpoIntent.putExtra(Strings.KEY_LABEL,etiqueta);
                            dispatchIntent(gpoIntent);
                        }
                    }
                    break;
                }
                // Level events put the level under KEY_PAYLOAD and the text under KEY_TEXT, which
                // is "" if absent.
                case 3:
                {
                    int id = 0, volumen = 0;
                    String nombreEv;

                    JSONArray arrData = events.optJSONArray(evName);
                    int dataLen = arrData.length();

                    for (int i2=0; i2<dataLen; i2++)
                    {
                        JSONObject dat = arrData.optJSONObject(i2);

                        if (dat != null)
                        {
                            id = dat.optInt(Strings.KEY_ID);
                            volumen = dat.optInt(Strings.KEY_LEVEL, 0);
                            nombreEv = dat.optString(Strings.KEY_TEXT, "");

                            String tipoEtiqueta = dat.optString(Strings.KEY_LABEL_TYPE, "");
                            String etiqueta = dat.optString(Strings.KEY_LABEL, "");
                            Intent vePIntent = new Intent(Strings.ACTION_EVENT);
                            vePIntent.putExtra(Strings.KEY_EVENT_TYPE, Strings.EVENT_LEVEL);
                            vePIntent.putExtra(Strings.KEY_ID, id);
                            vePIntent.putExtra(Strings.KEY_PAYLOAD, volumen);
                            vePIntent.putExtra(Strings.KEY_TEXT, nombreEv);
                            if(!tipoEtiqueta.isEmpty())
                                vePIntent.putExtra(Strings.KEY_LABEL_TYPE, tipoEtiqueta);
                            if(!etiqueta.isEmpty())
                                vePIntent.putExtra(Strings.KEY_LABEL, etiqueta);

                            dispatchIntent(vePIntent);
                        }
                    }
                    break;
                }
                case 4:
                {
                    int id = 0, auxChannel = 0;

                    JSONArray arrData = events.optJSONArray(evName);
                    int dataLen = arrData.length();

                    for (int i2=0; i2<dataLen; i2++)
                    {
                        JSONObject dat = arrData.optJSONObject(i2);

                        if (dat != null)
                        {
                            id = dat.optInt(Strings.KEY_ID);
                            auxChannel = dat.optInt(Strings.KEY_STATE, 0);

                            JSONArray allZns = dat.optJSONArray(Strings.KEY_ITEMS);
                            // An entry without an item list is skipped, and the other entries of
                            // the same array are still sent.
                            if (allZns == null)
                                continue;

                            int totalZones = allZns.length();
                            int[] zoneVolsArray = new int[totalZones];

                            for (int j=0; j<totalZones; j++)
                                zoneVolsArray[j] = allZns.optJSONObject(j).optInt(Strings.KEY_NUMBER, 0);

                            Intent volZonesIntent = new Intent(Strings.ACTION_EVENT);
                            volZonesIntent.putExtra(Strings.KEY_EVENT_TYPE, Strings.EVENT_LEVELS);
                            volZonesIntent.putExtra(Strings.KEY_ID, id);
                            volZonesIntent.putExtra(Strings.KEY_STATE, auxChannel);
                            volZonesIntent.putExtra(Strings.KEY_VALUES, zoneVolsArray);
                            dispatchIntent(volZonesIntent);
                        }
                    }
                    break;
                }
                // The seconds value, defaulting to 0, is put under EXTRA_SECONDS, not under a KEY_
                // name like the other fields.
                case 6:
                {
                    int id = 0, time = 0;
                    String nombreTime;

                    JSONArray arrData = events.optJSONArray(evName);
                    int dataLen = arrData.length();
                    for (int i2=0; i2<dataLen; i2++)
                    {
                        JSONObject dat = arrData.optJSONObject(i2);

                        if (dat != null)
                        {
                            id = dat.optInt(Strings.KEY_ID);
                            time = dat.optInt(Strings.KEY_SECONDS,0);
                            nombreTime = dat.optString(Strings.KEY_LABEL);

                            Intent timeIntent = new Intent(Strings.ACTION_EVENT);
                            timeIntent.putExtra(Strings.KEY_EVENT_TYPE, Strings.EVENT_TIME);
                            timeIntent.putExtra(Strings.KEY_ID, id);
                            timeIntent.putExtra(Strings.EXTRA_SECONDS, time);
                            timeIntent.putExtra(Strings.KEY_LABEL,nombreTime);

                            dispatchIntent(timeIntent);
                        }
                    }
                    break;
                }
                case 7:
                {
                    String mode = events.optString(evName);
                    if (mode.equals(Strings.MODE_ON))
                        break;

                    mode.equals(Strings.MODE_OFF);
                    break;
                }
                // Each solo entry gives one event carrying only its id.
                case 8:
                {
                    int id = 0;

                    JSONArray arrData = events.optJSONArray(evName);
                    int dataLen = arrData.length();

                    for (int i2=0; i2<dataLen; i2++)
                    {
                        JSONObject dat = arrData.optJSONObject(i2);

                        if (dat != null)
                        {
                            id = dat.optInt(Strings.KEY_ID);

                            Intent soloIntent = new Intent(Strings.ACTION_EVENT);
                            soloIntent.putExtra(Strings.KEY_EVENT_TYPE, Strings.EVENT_SOLO);
                            soloIntent.putExtra(Strings.KEY_ID, id);

                            dispatchIntent(soloIntent);
                        }
                    }
                    break;
                }
                case 9:
                {
                    JSONArray arrData = events.optJSONArray(evName);
                    int dataLen = arrData.length();

                    for (int i2=0; i2<dataLen; i2++)
                    {
                        JSONObject dat = arrData.optJSONObject(i2);

                        if (dat != null)
                        {
                            int id = dat.optInt(Strings.KEY_ID);
                            int level = dat.optInt(Strings.KEY_LEVEL, 0);

                            Intent gainIntent = new Intent(Strings.ACTION_EVENT);
                            // Gain uses the same EVENT_LEVEL type as code 3 but carries no
                            // KEY_TEXT. A receiver that needs to tell the two apart can tell only
                            // by that missing extra.
                            gainIntent.putExtra(Strings.KEY_EVENT_TYPE, Strings.EVENT_LEVEL);
                            gainIntent.putExtra(Strings.KEY_ID, id);
                            gainIntent.putExtra(Strings.KEY_PAYLOAD, level);

                            String tipoEtiqueta = dat.optString(Strings.KEY_LABEL_TYPE, "");
                            String etiqueta = dat.optString(Strings.KEY_LABEL, "");

                            if(!tipoEtiqueta.isEmpty())
                                gainIntent.putExtra(Strings.KEY_LABEL_TYPE, tipoEtiqueta);
                            if(!etiqueta.isEmpty())
                                gainIntent.putExtra(Strings.KEY_LABEL, etiqueta);

                            dispatchIntent(gainIntent);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }
    /**
     * Finds the session entry whose owner and session ids match this client and broadcasts its
     * value if the value changed. A missing value becomes Strings.FALLBACK_VALUE, so the fallback
     * is broadcast once, and then not again while it repeats.
     */
    public void handleConfig(JSONObject config)
    {
        JSONArray sessionsConfig = config.optJSONArray(Strings.KEY_SESSIONS);

        if (sessionsConfig != null)
        {
            for (int i=0; i<sessionsConfig.length(); i++)
            {
                JSONObject session = sessionsConfig.optJSONObject(i);

                if (session != null)
                {
                    int echoId = session.optInt(Strings.KEY_OWNER, 0);
                    int sessionId = session.optInt(Strings.KEY_SESSION, 0);

                    // The local sessionId shadows the field, hence this.sessionId. An entry with
                    // owner 0 and session 0 matches only if this client was built with those ids.
                    if (echoId == ownerId && sessionId == this.sessionId)
                    {
                        String value = session.optString(Strings.KEY_VALUE, Strings.FALLBACK_VALUE);

                        // With lastValue "A", a new "A" sends nothing and "B" sends ACTION_VALUE
                        // "B" and stores it. lastValue starts as DEFAULT_VALUE from the
                        // constructor.
                        if (!lastValue.equals(value))
                        {
                            broadcastEvent(Strings.ACTION_VALUE, value);
                            lastValue = value;
                        }
                        System.nanoTime();
                    }
                }
            }
        }
    }
    /**
     * Called once per filtered packet, on whichever thread drained the buffer: the handler thread
     * or the broadcast receiver's thread.
     */
    public void handlePacket(Packet packet)
    {
        String rawData = packet.getPayload();

        try
        {
            // A payload wrapped in [ ] is treated as a batch of action objects. Anything else,
            // including text that starts with "[" but does not end with "]", is parsed as one
            // object.
            if (rawData.startsWith("[") && rawData.endsWith("]"))
            {
                JSONArray responses = new JSONArray(rawData);

                int len = responses.length();

                for (int i=0; i<len; i++)
                {
                    // getJSONObject throws on an element that is not an object. The catch below
                    // then ends the batch, so in "[{..},5,{..}]" only the first object is handled.
                    JSONObject response = responses.getJSONObject(i);
                    handleObject(response, packet);
                }
            }
            else
            {
                JSONObject response = new JSONObject(rawData);
                handleObject(response, packet);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Clearing clientTag means later events from broadcastEvent and dispatchIntent carry "".
     * Owner-matched notifications then pass only if their own target is empty or absent.
     */
    public void reset()
    {
        active = false;

        stopTimer();

        // This runs after stopTimer, so no keepAlive tick follows the tag change.
        clientTag = "";
    }
    /**
     * Builds the handshake JSON with one fixed argument and wraps it in a packet addressed with
     * this client's own ids.
     */
    public void sendHandshake()
    {
        JsonMessage hsMsg = new JsonMessage(Strings.HANDSHAKE_TARGET, ActionNames.HANDSHAKE);
        ArrayList<String> arg = new ArrayList<String>();
        arg.add(Strings.HANDSHAKE_ARGUMENT);

        hsMsg.setParams(arg);

        // Goes through sendToService, so the handshake is dropped before onStart and binding are
        // complete.
        sendToService(Packet.encode(ownerId, sessionId, groupId, classId, subId,
                hsMsg.toString()));
    }

    //OVERRIDE'S
    @Override
    public void onServiceConnected(ComponentName className, IBinder service)
    {
        // Wraps the binder so that the next message can register localMessenger with the service.
        remoteMessenger = new Messenger(service);

        try
        {
            // what = 1 carries no data. The service learns where to reply only from replyTo.
            Message msg = Message.obtain(null, 1);
            msg.replyTo = localMessenger;
            remoteMessenger.send(msg);
        }
        catch (RemoteException e)
        {
        }
    }
    @Override
    public void onServiceDisconnected(ComponentName className)
    {
        // Sending stops here, while connected stays as it was. Once the service binds again, sends
        // resume without another activate().
        remoteMessenger = null;
    }
    @Override
    public void onStart(Context context)
    {
        this.context = context;
        active = true;
        // Unregistering first means a second onStart does not leave two registrations that would
        // deliver every broadcast twice.
        broadcastManager.unregisterReceiver(receiver);

        broadcastManager.registerReceiver(receiver, filter);
        // Passes this object as the ServiceConnection, so onServiceConnected and
        // onServiceDisconnected come back here.
        Classes.bindTunnelService(context, this);

        // Sends wait for both this flag and remoteMessenger, which arrives later, in
        // onServiceConnected.
        activate();
    }
    @Override
    public void onStop()
    {
        // ACTION_STOPPED goes out first and carries no target tag, unlike the other events.
        broadcastManager.sendBroadcast(new Intent(Strings.ACTION_STOPPED));
        broadcastManager.unregisterReceiver(receiver);

        deactivate();
        // reset() runs before the looper is quit, so the timer is cancelled whichever thread
        // called onStop.
        reset();
        // The session has ended: its looper thread ends too.
        looper.quit();
    }
    /**
     * Sends idle and then ready, in that order, so listeners pass through the idle state first.
     */
    @Override
    public void onReady() {
        // Both states go through broadcastEvent and carry the current clientTag.
        broadcastEvent(Strings.ACTION_STATE, ActionNames.STATE_IDLE);
        broadcastEvent(Strings.ACTION_STATE, ActionNames.STATE_READY);
    }
    @Override
    public void onStateChanged(int state, boolean sessionChange) {}
    @Override
    public void onFlagChanged(int flags, boolean sessionChange) {}
    @Override
    public void onValue(int record, String name, float value) {}
    @Override
    public void onClear() {}

    //OPERACIONES

    public void initReceiver()
    {
        // The buffer is given 262144 with the owner and session ids. The handler and the receiver
        // below share it, and it is replaced only when initReceiver runs again.
        buffer = new MessageBuffer(262144, ownerId, sessionId);
        filter = new IntentFilter(Strings.ACTION_INCOMING);
        filter.addAction(Strings.ACTION_STOP);

        // The receiver handles two actions: ACTION_INCOMING feeds bytes into the shared buffer,
        // and ACTION_STOP runs onStop.
        receiver = new BroadcastReceiver()
        {
            public void onReceive(Context context, Intent intent)
            {
                String action = intent.getAction();

                try
                {
                    if (action.equals(Strings.ACTION_INCOMING))
                    {
                        // Same decoding as code 22 in ServiceHandler: the String extra becomes
                        // bytes in the default charset. A missing extra throws, and the outer
                        // catch drops the whole broadcast.
                        byte[] byteArray = intent.getStringExtra(Strings.KEY_DATA).getBytes();
                        buffer.append(byteArray, byteArray.length);

                        Packet pkt;
                        while ((pkt = buffer.nextPacket()) != null)
                        {
                            int cl = pkt.getClassId();
                            int sc = pkt.getSubId();
                            int destinationId = pkt.getDestinationId();
                            pkt.getEchoId();
                            int gid = pkt.getGroupId();

                            // Same address and id filter as ServiceHandler uses. Both paths have
                            // to agree on it.
                            if (destinationId == ownerId || destinationId == -1)
                            {
                                if (cl == classId && sc == subId && gid == groupId)
                                    handlePacket(pkt);

                                try
                                {
                                    // Every drained packet pauses the receiving thread 20 ms, and
                                    // an addressed one another 20 ms. Four addressed packets in
                                    // one broadcast hold it for about 160 ms.
                                    Thread.sleep(20);
                                }
                                catch (InterruptedException e)
                                {
                                    e.printStackTrace();
                                }
                            }

                            try
                            {
                                Thread.sleep(20);
                            }
                            catch (InterruptedException e) {}
                        }
                    }
                    else if (action.equals(Strings.ACTION_STOP))
                        onStop();
                }
                catch (Exception e) {}
            }
        };
    }
    /**
     * Safe to call repeatedly. Once the timer is null, reset and onStop do nothing more here.
     */
    public void stopTimer()
    {
        if (timer != null)
        {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }
    /**
     * Called on each code-13 connect, so a reconnect replaces the old timer rather than adding a
     * second one.
     */
    public void startTimer()
    {
        System.nanoTime();

        // The old timer is cancelled but not nulled here, because the field is reassigned at once.
        if (timer != null)
        {
            timer.cancel();
            timer.purge();
        }

        // Comprobación periódica cada 5 segundos
        timer = new Timer("KAT");
        // keepAlive runs on the "KAT" timer thread, 5000 ms after scheduling and every 5000 ms
        // after that, until stopTimer cancels it.
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                keepAlive();
            }
        }, 5000L, 5000L);
    }
}
