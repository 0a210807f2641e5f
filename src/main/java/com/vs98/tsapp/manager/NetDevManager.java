/*
 * Keeps a registry of remote camera devices, keyed by device ID, and drives each one over the
 * IOTC, AV and RDT native APIs. Public methods turn caller requests into DevCommand objects queued
 * on a DeviceNode. A work thread wakes every two seconds, or when a command is queued. On each
 * pass it starts a MsgRunnable for nodes that need connecting, queues heartbeats and hands pending
 * commands to a CmdRunnable on a thread pool. Each node's AvChannel runs video, audio,
 * replay-message and talk threads that feed StreamListener callbacks. Results and device messages
 * reach UI listeners through a main-thread Handler, and FileUploader sends a file over an RDT
 * channel of an open session.
 */
package com.vs98.tsapp.manager;

import static com.vs98.io.ReaderFactory.createReader;
import static com.vs98.tsapp.manager.tutk.CppStruct.fromBuffer;
import static com.vs98.tsapp.manager.tutk.CppStruct.readObj;
import static com.vs98.tsapp.manager.tutk.CppStruct.toBuffer;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.RDTAPIs;
import com.tutk.IOTC.St_SInfo;
import com.tutk.IOTC.St_SInfoEx;
import com.vs98.PlaySDK.AVPlaySDK;
import com.vs98.io.DataReader;
import com.vs98.tsapp.db.DevItem;
import com.vs98.tsapp.manager.tutk.CppStruct.ENUM_AUDIO_SAMPLERATE;
import com.vs98.tsapp.manager.tutk.CppStruct.ENUM_CODECID;
import com.vs98.tsapp.manager.tutk.CppStruct.ENUM_EVENTTYPE;
import com.vs98.tsapp.manager.tutk.CppStruct.ENUM_FRAMEFLAG;
import com.vs98.tsapp.manager.tutk.CppStruct.ENUM_PLAYCONTROL;
import com.vs98.tsapp.manager.tutk.CppStruct.ENUM_PTZCMD;
import com.vs98.tsapp.manager.tutk.CppStruct.FrameInfo;
import com.vs98.tsapp.manager.tutk.CppStruct.Point;
import com.vs98.tsapp.manager.tutk.CppStruct.SAvEvent;
import com.vs98.tsapp.manager.tutk.CppStruct.SMsgAVIoctrlAVStream;
import com.vs98.tsapp.manager.tutk.CppStruct.SMsgAVIoctrlGetCapacityResp;
import com.vs98.tsapp.manager.tutk.CppStruct.SMsgAVIoctrlHeartbeatReq;
import com.vs98.tsapp.manager.tutk.CppStruct.SMsgAVIoctrlListEventReq;
import com.vs98.tsapp.manager.tutk.CppStruct.SMsgAVIoctrlListEventResp;
import com.vs98.tsapp.manager.tutk.CppStruct.SMsgAVIoctrlPlayRecord;
import com.vs98.tsapp.manager.tutk.CppStruct.SMsgAVIoctrlPlayRecordResp;
import com.vs98.tsapp.manager.tutk.CppStruct.SMsgAVIoctrlPtzCmd;
import com.vs98.tsapp.manager.tutk.CppStruct.SMsgAVIoctrlSpeakerReq;
import com.vs98.tsapp.manager.tutk.CppStruct.SMsgGetAlarmRectResp;
import com.vs98.tsapp.manager.tutk.CppStruct.STimeDay;
import com.vs98.tsapp.manager.tutk.CppStruct.StransferFileInfo;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class NetDevManager {
	/**
	 * Guarded by lock: inserts and removals take the write lock, and the work thread scans it
	 * under the read lock on every pass.
	 */
	private Map<String, DeviceNode> nodes; // 设备列表,key=devid
	private Thread workThread; // 工作线程
	private ReentrantReadWriteLock lock; // nodes的读写锁
	/**
	 * Monitor the work thread waits on for up to 2 s between scans; enqueueCommand notifies it so
	 * a new command is dispatched without waiting out the timeout.
	 */
	private Object eventLock; // 监听事件锁

	/**
	 * Created eagerly when the class loads, so the native initialization and the work thread in
	 * the constructor start on first use of NetDevManager.
	 */
	private static NetDevManager instance = new NetDevManager(); // 管理器实例
	private MessageListener messageListener; // 设备消息监听者
	private ResultListener resultListener; // 结果监听者
	private DevStateListener stateListener; // 状态监听者

	/**
	 * Static and created only by initHandler on the main thread; while it is null, sendToHandler
	 * and reportError drop their messages.
	 */
	private static Handler handler; // handle 可选择更新ui

	/**
	 * 将 int 按无符号数转换为 long
	 * 
	 * @param timecode
	 *            时间码
	 * @return 无符号时间码
	 */
	public static final long toUnsigned(int timecode) {
		// Masking keeps only the low 32 bits as a non-negative long, e.g. -1 becomes 4294967295
		// and 0x80000000 becomes 2147483648; used for frame timestamps the device sends as 32-bit
		// values.
		return ((long) timecode) & 0xffffffffL;
	}

	/**
	 * error返回 true
	 * 
	 * @param result
	 *            函数返回值
	 * @return 操作结果
	 */
	private static boolean isError(int result) {
		// The native calls report failure as negative returns; zero and positive values (session
		// IDs, handles, lengths) count as success.
		return (result < 0);
	}

	/**
	 * 获取操作对象实例函数
	 * 
	 * @return instance 对象实例
	 */
	public static NetDevManager getInstance() {
		return instance;
	}

	/*
	 * 通信消息监听者，来自Handler消息，可以直接操作ui
	 */
	public void setMessageListener(MessageListener listener) {
		// initHandler only builds the Handler when called on the main thread, so registering a
		// listener from the UI thread is what makes delivery possible.
		initHandler();
		messageListener = listener;
	}

	/*
	 * 只清除仍是该监听者的登记：返回的界面可能已在此前重新登记
	 */
	public void removeMessageListener(MessageListener listener) {
		if (messageListener == listener) {
			messageListener = null;
		}
	}

	/*
	 * 状态/结果监听者，来自Handler消息，可以直接操作ui
	 */
	public void setResultListener(ResultListener listener) {
		// Same main-thread requirement as setMessageListener; results and errors arrive through
		// the same Handler.
		initHandler();
		resultListener = listener;
	}

	/*
	 * 设备添加/删除监听者
	 */
	public void setStateListener(DevStateListener listener) {
		stateListener = listener;
	}

	/**
	 * 注册设备
	 * @param dev
	 *            DevItem类型
	 */
	public DeviceNode registerDevice(DevItem dev) {
		DeviceNode node;
		boolean userOrPassChanged;

		if (dev == null) {
			return null;
		}
		// The lookup uses the read lock only; it is released before any insert, because the write
		// lock cannot be taken while this thread still holds the read lock.
		lock.readLock().lock(); // 读锁
		node = nodes.get(dev.getDevID());
		lock.readLock().unlock();

		// 注册新设备
		if (node == null) {
			// A new node is published under the write lock, announced to the state listener,
			// handed to DeviceChecker, and marked as changed so the relogin below is queued.
			node = new DeviceNode(dev);
			lock.writeLock().lock();
			nodes.put(node.getDevID(), node);
			lock.writeLock().unlock();
			if (stateListener != null) {
				stateListener.onDeviceAdded(dev.getDevID());
			}
			DeviceChecker.getInstance().submit(dev);
			userOrPassChanged = true;
		} else {
			// 更新设备
			if (dev.getUser() == null) {
				dev.setUser("");
			}
			if (dev.getPass() == null) {
				dev.setPass("");
			}
			// Null credentials are first turned into empty strings so equals cannot throw; only a
			// change of user or password queues a reconnect, e.g. renaming a device copies the new
			// name and queues nothing.
			userOrPassChanged = (!dev.getUser().equals(node.getUser()) || !dev
					.getPass().equals(node.getPass()));
			node.copyDevItem(dev);
		}
		// 重新连接
		if (userOrPassChanged) {
			// Clearing the error matters because needsReconnect skips nodes in the auth error
			// state (-4); command 6 is the only type enqueueCommand accepts while offline, and
			// connectDevice clears the queue when the node next connects.
			node.setErrorCode(0);
			node.enqueueCommand(new DevCommand(6));
		}
		return node;
	}

	/**
	 * 更新设备列表
	 * 
	 * @param dev
	 *            DevItem类型
	 */
	public void refreshDevice(DevItem dev) {
		registerDevice(dev);
	}

	/**
	 * 删除设备
	 * 
	 * @param o
	 *            设备ID
	 */
	public <T> void removeDevice(T o) {
		DeviceNode node;

		// The listener hears of the removal while the read lock is held; the read lock is then
		// released before the write lock is taken, since a ReentrantReadWriteLock cannot upgrade a
		// held read lock.
		lock.readLock().lock();
		node = nodes.get(getDevIdOf(o));
		if (node != null) {
			if (stateListener != null) {
				stateListener.onDeviceRemoved(node.getDevID());
			}
			lock.readLock().unlock();
			lock.writeLock().lock();
			nodes.remove(node.getDevID());
			lock.writeLock().unlock();
			// Called after both locks are released; it blocks until the channel's stream has
			// stopped and the node's MsgRunnable has closed the session.
			node.shutdownSession();
		} else {
			lock.readLock().unlock();
		}
	}

	/**
	 * 寻找是否有指定的ID设备,没有返回null
	 * 
	 * @param o
	 *            设备ID || DevItem || DeviceNode
	 * @return DeviceNode 设备对象
	 */
	public <T> DeviceNode findNode(T o) {
		DeviceNode node;
		lock.readLock().lock();
		// getDevIdOf maps null and unsupported argument types to an empty ID, so those lookups
		// return null unless some node was registered with an empty ID.
		node = nodes.get(getDevIdOf(o));
		lock.readLock().unlock();
		return node;
	}

	/***
	 * 同步设备信息
	 * @param devs
	 *            DevItem列表 List<DevItem>， 提供的列表为完整的设备信息列表
	 * @return 设备对象列表
	 */
	public List<DeviceNode> syncDevices(List<DevItem> devs) {
		Set<String> availables;
		Set<String> nodeIDs;
		List<DeviceNode> ret = new ArrayList<>();

		// The list is taken as complete: each entry is registered or updated, then every node
		// whose ID is not in it is removed.
		if (devs != null) {
			availables = new HashSet<String>();
			for (DevItem dev : devs) {
				DeviceNode node = registerDevice(dev);
				ret.add(node);
				availables.add(node.getDevID());
			}

			lock.readLock().lock();
			// The keys are copied under the read lock so that removeDevice, which takes the write
			// lock, can run while this copy is walked.
			nodeIDs = new HashSet<String>(nodes.keySet());
			lock.readLock().unlock();

			// 删除多余的设备
			nodeIDs.removeAll(availables);
			if (!nodeIDs.isEmpty()) {
				for (Object o : nodeIDs) {
					removeDevice(o);
				}
			}
		} else {
			// With a null list the registry is left as it is and its current nodes are returned.
			ret.addAll(nodes.values());
		}
		return ret;
	}

	/**
	 * 打开音视频流
	 * @param o
	 *            设备ID || DevItem || DeviceNode
	 * @param ch
	 *            码流号
	 * @param frameListener
	 *            数据流接收监听器，用于向接口返回音视频帧
	 */
	public <T> boolean openAVStream(T o, int ch,
			StreamListener frameListener, ReplayListener replayListener) {
		// getOnlineNode returns a node only after MsgRunnable has received the capacity reply, so
		// a stream request made while a device is still connecting returns false.
		DeviceNode node = getOnlineNode(getDevIdOf(o));
		if (node == null || node.channel == null) {
			return false;
		}
		// The frame listener is installed at once, but the replay listener travels inside command
		// 1 and reaches the channel only when processCommand runs it.
		node.channel.frameListener = frameListener;
		Log.i("NetDevManager", "openAVStream: " + ch);
		return node.enqueueCommand(new DevCommand(1, ch,
				replayListener));
	}

	/**
	 * 关闭音视频流
	 * 
	 * @param o
	 *            设备ID || DevItem || DeviceNode
	 */
	public <T> void closeAVStream(T o) {
		DeviceNode node = getOnlineNode(getDevIdOf(o));
		if (node == null) {
			return;
		}
		// Clearing both listeners stops frames and end-of-stream callbacks before the queued stop
		// (4097) runs; that command then blocks its CmdRunnable in waitStop until VideoRunnable
		// releases the handle.
		node.channel.frameListener = null;
		node.channel.replayListener = null;
		node.enqueueCommand(new DevCommand(4097));
	}

	/**
	 * 开启对讲
	 * @param o  设备ID || DevItem || DeviceNode
	 * @param listener 监听者 TalkListener，会话开启回调
	 */
	public <T> boolean startTalk(T o, TalkListener listener) {
		DeviceNode node = getOnlineNode(getDevIdOf(o));
		// Talk needs a capacity reply that reports audio output, or device type 3; the listener is
		// kept on the node and fed from the Handler's 301 and 302 messages that TalkRunnable
		// posts.
		if (node == null || !node.hasAudioOut()) {
			return false;
		}
		node.speakerListener = listener;
		return node.enqueueCommand(new DevCommand(2));
	}

	/**
	 * 结束对讲
	 * @param o  设备ID || DevItem || DeviceNode
	 */
	public <T> void stopTalk(T o) {
		DeviceNode node = getOnlineNode(getDevIdOf(o));
		if (node == null) {
			return;
		}
		// Command 4098 only clears channel.talking; TalkRunnable sees this within one 300 ms
		// receive timeout, sends its stop message and shuts down the audio service.
		node.enqueueCommand(new DevCommand(4098));
	}

	/**
	 * 向设备发送控制消息
	 * @param o  设备ID || DevItem || DeviceNode
	 * @param type 命令消息类别
	 * @param msg 消息内容 eg. CppStruct.SMsgAVIoctrl*
	 */
	public <T> boolean sendControl(T o, int type, byte[] msg) {
		DeviceNode node = getOnlineNode(getDevIdOf(o));
		if (node == null) {
			return false;
		}
		// Types 3 and 4 are handled the same way by processCommand: arg1 is the IO control code
		// and arg2 the payload, sent on the node's AV client.
		return node
				.enqueueCommand(new DevCommand(4, type, msg));
	}

	/**
	 * 向设备发送命令
	 * @param o  设备ID || DevItem || DeviceNode
	 * @param type 命令消息类别
	 * @param msg 消息内容 eg. CppStruct.SMsgAVIoctrl*
	 */
	public <T> boolean sendCommand(T o, int type, byte[] msg) {
		DeviceNode node = getOnlineNode(getDevIdOf(o));
		if (node == null) {
			return false;
		}
		return node
				.enqueueCommand(new DevCommand(3, type, msg));
	}

	/*
	 * 向设备发送音频帧， 对讲过程
	 */
	public <T> void sendAudio(T o, byte[] msg) {
		DeviceNode node = getOnlineNode(getDevIdOf(o));
		if (node == null) {
			return;
		}
		// Sent straight away on the caller's thread, not queued; frames are dropped while
		// audioHandle is -1, i.e. before TalkRunnable's avServStart3 succeeds or after it has
		// stopped.
		node.sendAudioFrame(msg);
	}

	/**
	 * 云台控制
	 * @param o   设备ID
	 * @param cmd  ptz command
	 * @param param1  速度或预置点
	 * @param param2  参数 (仅用于日志)
	 */
	public <T> void sendPtzCmd(T o, int cmd, byte param1, int param2) {
		DeviceNode node = getOnlineNode(getDevIdOf(o));
		if (node == null) {
			return;
		}

		SMsgAVIoctrlPtzCmd cmdObj = new SMsgAVIoctrlPtzCmd();
		// Every node has one AvChannel, created as channel 0 in the DeviceNode constructor, so the
		// command always targets that channel.
		cmdObj.channel = (byte) node.channel.getChannel();
		// Direction and lens codes put param1 into speed, while 33 and 35 put it into the preset
		// point; any other code is logged and nothing is sent.
		switch (cmd) {
		case 0:
			cmdObj.control = ENUM_PTZCMD.AVIOCTRL_PTZ_STOP;
			cmdObj.speed = param1;
			break;
		case 1:
			cmdObj.control = ENUM_PTZCMD.AVIOCTRL_PTZ_DOWN;
			cmdObj.speed = param1;
			break;
		case 2:
			cmdObj.control = ENUM_PTZCMD.AVIOCTRL_PTZ_RIGHT_UP;
			cmdObj.speed = param1;
			break;
		case 3:
			cmdObj.control = ENUM_PTZCMD.AVIOCTRL_PTZ_RIGHT;
			cmdObj.speed = param1;
			break;
		case 4:
			cmdObj.control = ENUM_PTZCMD.AVIOCTRL_PTZ_RIGHT_DOWN;
			cmdObj.speed = param1;
			break;
		case 5:
			cmdObj.control = ENUM_PTZCMD.AVIOCTRL_PTZ_UP;
			cmdObj.speed = param1;
			break;
		case 6:
			cmdObj.control = ENUM_PTZCMD.AVIOCTRL_PTZ_LEFT_DOWN;
			cmdObj.speed = param1;
			break;
		case 7:
			cmdObj.control = ENUM_PTZCMD.AVIOCTRL_PTZ_LEFT;
			cmdObj.speed = param1;
			break;
		case 8:
			cmdObj.control = ENUM_PTZCMD.AVIOCTRL_PTZ_LEFT_UP;
			cmdObj.speed = param1;
			break;
		case 12:
			cmdObj.control = ENUM_PTZCMD.AVIOCTRL_LENS_APERTURE_OPEN;
			cmdObj.speed = param1;
			break;
		case 13:
			cmdObj.control = ENUM_PTZCMD.AVIOCTRL_LENS_APERTURE_CLOSE;
			cmdObj.speed = param1;
			break;
		case 14:
			cmdObj.control = ENUM_PTZCMD.AVIOCTRL_LENS_ZOOM_IN;
			cmdObj.speed = param1;
			break;
		case 15:
			cmdObj.control = ENUM_PTZCMD.AVIOCTRL_LENS_ZOOM_OUT;
			cmdObj.speed = param1;
			break;
		case 16:
			cmdObj.control = ENUM_PTZCMD.AVIOCTRL_LENS_FOCAL_FAR;
			cmdObj.speed = param1;
			break;
		case 17:
			cmdObj.control = ENUM_PTZCMD.AVIOCTRL_LENS_FOCAL_NEAR;
			cmdObj.speed = param1;
			break;
		case 33:
			cmdObj.control = ENUM_PTZCMD.AVIOCTRL_PTZ_SET_POINT;
			cmdObj.point = param1;
			break;
		case 35:
			cmdObj.control = ENUM_PTZCMD.AVIOCTRL_PTZ_GOTO_POINT;
			cmdObj.point = param1;
			break;
		default:
			logError("NetDevManager", 0,
					"sendPTZCtrl(cmd=%d, param1=%d, param2=%d)未处理", cmd,
					param1, param2);
			return;
		}
		// Queued as type 5 with IO control code 4097 in arg1; processCommand sends it through
		// sendIOMsg, not through the channel.
		node.enqueueCommand(new DevCommand(5, 4097, toBuffer(cmdObj)));
	}

	/**
	 * 请求某一天的录像文件列表,该函数为异步调用，录像文件列表会通过recordListener返回
	 * @param o    设备ID
	 * @param recordListener 录像列表回调接口
	 **/
	public <T> boolean searchRecordFile(T o, STimeDay stDay,
			final RecordListListener recordListener) {
		DeviceNode node = getOnlineNode(getDevIdOf(o));
		if (node == null) {
			Log.e("NetDevManager", "searchRecordFile: 获取的Devnode为空!");
			return false;
		}
		AvChannel mChannel = node.channel;
		if (mChannel == null)
			return false;
		// Only one listener per node receives list replies, so a second search replaces the
		// callback of the first.
		node.recordListener = recordListener;
		SMsgAVIoctrlListEventReq req = new SMsgAVIoctrlListEventReq();
		req.channel = mChannel.getChannel();
		req.event = ENUM_EVENTTYPE.AVIOCTRL_EVENT_ALL;
		// The start keeps the requested date and the end is set to 23:59:59 of the same date, so
		// the request covers that single day.
		req.stStartTime.year = stDay.year;
		req.stStartTime.month = stDay.month;
		req.stStartTime.day = stDay.day;
		req.stEndTime.year = stDay.year;
		req.stEndTime.month = stDay.month;
		req.stEndTime.day = stDay.day;
		req.stEndTime.hour = 23;
		req.stEndTime.minute = 59;
		req.stEndTime.second = 59;
		logInfo("NetDevManager", "searchRecordFile(%s, channel:%d )", node.getDevID(),
				mChannel.getChannel());

		// Sent as IO code 792; replies come back to MsgRunnable as code 793, possibly over several
		// messages until one carries endflag 1.
		return node.enqueueCommand(new DevCommand(8,
				792, toBuffer(req)));
	}

	/**
	 * 获取报警区域
	 * @param o    设备ID
	 * @param alarmRectListener 报警区域获取回调接口
	 **/
	public <T> boolean getEnclosureData(T o, AlarmRectListener alarmRectListener) {
		DeviceNode node = getOnlineNode(getDevIdOf(o));
		if (node == null) {
			Log.e("NetDevManager", "getEnclosureData: 获取的Devnode为空!");
			return false;
		}
		AvChannel mChannel = node.channel;
		if (mChannel == null)
			return false;
		node.alarmRectListener = alarmRectListener;
		// A null payload becomes an empty array in sendIOMsg; the reply (2217) is parsed in
		// MsgRunnable into a response and 64 points.
		return node.enqueueCommand(new DevCommand(15,
				2216, null));
	}

	/**
	 * 获取有录像的日期列表,该函数为异步调用，存在录像的日期列表会通过recordListener返回
	 * @param o    设备ID
	 * @param recordListener 录像列表回调接口
	 **/
	public <T> boolean getRecordDateList(T o, RecordListListener recordListener) {
		DeviceNode node = getOnlineNode(getDevIdOf(o));
		if (node == null) {
			Log.e("NetDevManager", "getRecordDateList: 获取的Devnode为空!");
			return false;
		}
		AvChannel mChannel = node.channel;
		if (mChannel == null)
			return false;
		// Kept apart from recordListener, so a date-list request and a file-list request can be
		// pending at the same time.
		node.recordDateListener = recordListener;

		SMsgAVIoctrlListEventReq req = new SMsgAVIoctrlListEventReq();
		req.channel = mChannel.getChannel();
		req.event = ENUM_EVENTTYPE.AVIOCTRL_EVENT_ALL;
		// The span 1970-01-01 to 2030-12-31 23:59:59 asks the device for every date it holds
		// within that range; replies come back as code 2195.
		req.stStartTime.year = 1970;
		req.stStartTime.month = 1;
		req.stStartTime.day = 1;
		req.stEndTime.year = 2030;
		req.stEndTime.month = 12;
		req.stEndTime.day = 31;
		req.stEndTime.hour = 23;
		req.stEndTime.minute = 59;
		req.stEndTime.second = 59;
		logInfo("NetDevManager", "getRecordDateList(%s, channel:%d )", node.getDevID(),
				mChannel.getChannel());

		return node.enqueueCommand(new DevCommand(8,
				2194, toBuffer(req)));
	}

	/**
	 * 清除录像文件列表回调，录像日期列表回调
	 * @param o    设备ID
	 **/
	public <T> void clearRecordCallbacks(T o) {
		// Only online nodes are cleared; for a node that is not online the listeners stay in
		// place.
		DeviceNode node = getOnlineNode(getDevIdOf(o));
		if (node == null) {
			return;
		}
		node.recordListener = null;
		node.recordDateListener = null;
	}

	/**
	 * 开始录像回放，如果开启成功返回录像句柄，后续接口需要使用此句柄
	 * 
	 * @param o
	 *            设备ID或者设备指针
	 * @param stDay
	 *            录像日期
	 * @param frameListener
	 *            录像接受帧回调接口
	 * @param replayListener
	 *            录像回放回调接口
	 */
	public <T> Object replayStart(T o, STimeDay stDay,
			StreamListener frameListener, ReplayListener replayListener) {
		DeviceNode node = getOnlineNode(getDevIdOf(o));
		if (node == null) {
			return null;
		}
		AvChannel mChannel = node.channel;
		if (mChannel == null) {
			return null;
		}
		// The frame listener is set now, while the replay listener is carried as arg1 of command 9
		// and installed only when processCommand reaches it.
		mChannel.frameListener = frameListener;
		SMsgAVIoctrlPlayRecord req = new SMsgAVIoctrlPlayRecord();
		req.channel = mChannel.getChannel();
		req.command = ENUM_PLAYCONTROL.AVIOCTRL_RECORD_PLAY_START;
		req.stTimeDay = stDay;
		req.Param = 1;
		logInfo("NetDevManager", "replayStart(%s, channel:%d)", node.getDevID(),
				mChannel.getChannel());

		// The WeakReference is the caller's replay handle. replayStop/Pause/Seek work only
		// while node.replayRef is set, so after a stop every old handle is inert. It is set before
		// the request goes out, since the device's answer (795) is taken only while it is set.
		node.replayRef = new WeakReference<AvChannel>(mChannel);
		// If the node has gone offline the command is refused; the handle is cleared again so the
		// 795 reply path and the replay control methods ignore this attempt.
		if (!node.enqueueCommand(new DevCommand(9,
				replayListener, toBuffer(req)))) {
			node.replayRef = null;
			return null;
		}
		// The WeakReference itself is the handle; callers pass it back unchanged to replayStop,
		// replayPause and replaySeek.
		return node.replayRef;
	}

	/**
	 * 结束录像回放
	 * @param replayRef 录像开始返回的引用
	 */
	public void replayStop(Object replayRef) {
		if (replayRef == null) {
			return;
		}
		// The argument must be the object replayStart returned; any other object fails the cast.
		AvChannel mChannel = ((WeakReference<AvChannel>) replayRef).get();
		if (mChannel == null || mChannel.node.replayRef == null) {
			return;
		}
		// Cleared before the stop is queued, so MsgRunnable ignores later 795 replies and every
		// handle from this replay stops working.
		mChannel.node.replayRef = null;
		logInfo("NetDevManager", "replayStop(%s, channel:%d)", mChannel.node.getDevID(),
				mChannel.getChannel());
		// Command 4105 clears the channel's replay listener and waits in waitStop until
		// VideoRunnable has sent the stop request and released the replay client.
		mChannel.node.enqueueCommand(new DevCommand(4105,
				mChannel.getChannel()));
	}

	/**
	 * 暂停/恢复 录像回放
	 * @param replayRef 录像开始返回的引用
	 * @param bPause    回放暂停控制
	 */
	public boolean replayPause(Object replayRef, boolean bPause) {
		if (replayRef == null) {
			return false;
		}
		AvChannel mChannel = ((WeakReference<AvChannel>) replayRef).get();
		if (mChannel == null || mChannel.node.replayRef == null) {
			return false;
		}
		SMsgAVIoctrlPlayRecord req = new SMsgAVIoctrlPlayRecord();
		req.channel = mChannel.getChannel();
		req.command = ENUM_PLAYCONTROL.AVIOCTRL_RECORD_PLAY_PAUSE;
		req.Param = bPause ? 1 : 0;
		// The flag lets VideoRunnable keep waiting past its 20 s no-data limit while the device is
		// not sending frames.
		mChannel.paused = bPause;
		logInfo("NetDevManager", "replayPause(%s, channel:%d)", mChannel.node.getDevID(),
				mChannel.getChannel());

		return mChannel.node.enqueueCommand(new DevCommand(
				11, 794,
				toBuffer(req)));
	}


	/**
	 * 录像回放视频定位
	 * @param replayRef  录像开始返回的引用
	 * @param stDay      定位的日期
	 * @param beginTime  定位的时刻
	 */
	public boolean replaySeek(Object replayRef, STimeDay stDay, long beginTime) {
		if (replayRef == null) {
			return false;
		}
		AvChannel mChannel = ((WeakReference<AvChannel>) replayRef).get();
		if (mChannel == null || mChannel.node.replayRef == null) {
			return false;
		}

		SMsgAVIoctrlPlayRecord req = new SMsgAVIoctrlPlayRecord();
		req.channel = mChannel.getChannel();
		req.command = ENUM_PLAYCONTROL.AVIOCTRL_RECORD_PLAY_SEEKTIME;
		req.stTimeDay = stDay;
		req.Param = 1;
		// A seek also resumes, so the paused flag is cleared as in an unpause.
		mChannel.paused = false;
		logInfo("NetDevManager", "replaySeek(%s, channel:%d)", mChannel.node.getDevID(),
				mChannel.getChannel());
		// seekTo flushes the local buffer and stores beginTime; VideoRunnable then drops replay
		// frames until one has a utctime at or past that value.
		mChannel.seekTo(beginTime);

		return mChannel.node.enqueueCommand(new DevCommand(
				11, 794,
				toBuffer(req)));
	}

	/**
	 * 启动或更新工作线程
	 * @param refresh 是否重新连接
	 */
	public void reconnectAll(boolean refresh) {
		logInfo("NetDevManager", "reconnectAll: " + refresh);
		if (refresh) {
			// Asks the IOTC library to stop connection attempts in progress before nodes are told
			// to log in again.
			IOTCAPIs.IOTC_Connect_Stop();
		}
		// 开启工作线程
		if (workThread == null) {
			// After disconnectAll the thread is null, so a new work thread starts here and picks
			// up every node on its first scan.
			workThread = new Thread(new WorkRunnable(this), "mWorkThread");
			workThread.setPriority(Thread.NORM_PRIORITY + 2);
			workThread.start();
			return;
		}
		// 遍历列表，通知DeviceNode线程更新设备
		DeviceNode node;
		Map.Entry<String, DeviceNode> entry;
		Iterator<Map.Entry<String, DeviceNode>> it = this.nodes.entrySet()
				.iterator();
		while (it != null && it.hasNext()) {
			entry = it.next();
			if (entry == null) {
				break;
			}
			node = entry.getValue();
			// A refresh queues a relogin (6) for every node; otherwise each node gets a heartbeat
			// (7), which enqueueCommand refuses for nodes that are offline.
			if (refresh) { // 重新连接
				node.enqueueCommand(new DevCommand(6));
				logInfo("NetDevManager", "reconnectAll() DN_CMD_RELOGIN, devID=%s",
						node.getDevID());
			} else { // 心跳
				node.enqueueCommand(new DevCommand(7));
				logInfo("NetDevManager", "reconnectAll() DN_CMD_HARTBEAT, devID=%s",
						node.getDevID());
			}
		}
	}

	/**
	 * 停止所有设备连接
	 */
	public void disconnectAll() {
		logInfo("NetDevManager", "disconnectAll: ");
		if (workThread != null) {
			// The interrupt ends WorkRunnable's wait and loop, and its pool is shut down after the
			// loop.
			workThread.interrupt(); // 停止工作线程
			workThread = null;
		}
		IOTCAPIs.IOTC_Connect_Stop(); // 结束连接
		// Sessions are closed on a separate thread joined for at most 3 s, so the caller is not
		// held while a session is slow to close; nodes still closing after that finish in the
		// background.
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				DeviceNode node;
				Map.Entry<String, DeviceNode> entry;
				Iterator<Map.Entry<String, DeviceNode>> it = NetDevManager.this.nodes
						.entrySet().iterator();
				while (it != null && it.hasNext()) {
					entry = it.next();
					if (entry == null) {
						break;
					}
					node = entry.getValue();
					node.shutdownSession();
				}
			}
		});
		t.setPriority(Thread.MAX_PRIORITY);
		t.start();
		try {
			t.join(3000); // 3s
		} catch (InterruptedException e) {
			logInfo("NetDevManager", "disconnectAll() Exception, thread exit timeout");
		}
	}

	/**
	 * 获取会话信息
	 * @param o  设备ID || DevItem || DeviceNode
	 * @return St_SInfoEx  会话信息结构体
	 */
	public <T> St_SInfoEx getSessionInfo(T o) {
		DeviceNode node = getOnlineNode(getDevIdOf(o));
		if (node == null) {
			return null;
		}
		return node.getConnectionInfo();
	}

	/**
	 * 获取码流
	 * @param o  设备ID || DevItem || DeviceNode
	 * @return 码流大小
	 */
	public <T> float getBitRate(T o) {
		DeviceNode node = getOnlineNode(getDevIdOf(o));
		if (node == null) {
			return 0f;
		}
		AvChannel mChannel = node.channel;
		if (mChannel == null) {
			return 0f;
		}
		return mChannel.getBitRate();
	}

	/**
	 * Order matters here: the alive timeout is set before IOTC_Initialize2 and the RDT channel
	 * limit before RDT_Initialize, and AV is set up after IOTC; failures are only logged.
	 */
	private void initNetworking() {
		int ret;
		IOTCAPIs.IOTC_Setup_Session_Alive_Timeout(10);
		ret = IOTCAPIs.IOTC_Initialize2(0);
		if (isError(ret)) {
			logError("NetDevManager", ret, "IOTC_Initialize2()");
		}
		RDTAPIs.RDT_Set_Max_Channel_Number(4);
		ret = RDTAPIs.RDT_Initialize();
		if (isError(ret))
			logError("NetDevManager", ret, "RDT_Initialize()");
		AVAPIs.avInitialize(100);
		IOTCAPIs.IOTC_Setup_P2PConnection_Timeout(10000);
		IOTCAPIs.IOTC_Setup_LANConnection_Timeout(2500);
	}

	private NetDevManager() {
		// The map, lock and eventLock must exist before the work thread starts, because its first
		// scan reads nodes and then waits on eventLock.
		nodes = new HashMap<String, DeviceNode>();
		lock = new ReentrantReadWriteLock();
		eventLock = new Object();
		initNetworking();
		// Takes effect only when the first getInstance call is made on the main thread; otherwise
		// a later setMessageListener or setResultListener call from the main thread creates the
		// Handler.
		initHandler();
		workThread = new Thread(new WorkRunnable(this), "mWorkThread");
		workThread.setPriority(Thread.NORM_PRIORITY + 2);
		workThread.start();
	}

	@Override
	public void finalize() {
		// Releases in reverse order of setup: the registry, then the work thread, then the RDT, AV
		// and IOTC libraries.
		lock.writeLock().lock();
		nodes.clear();
		lock.writeLock().unlock();
		if (workThread != null) {
			workThread.interrupt();
			workThread = null;
		}
		RDTAPIs.RDT_DeInitialize();
		AVAPIs.avDeInitialize();
		IOTCAPIs.IOTC_DeInitialize();
	}

	/********************* 线程下的 IO 操作处理函数 ******************************/
	public static boolean sleepQuietly(int millis) {
		// Returns false when interrupted; the exception clears the interrupt status, so callers
		// treat the false result as their signal to leave their loops.
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			return false;
		}
		return true;
	}

	private <T> String getDevIdOf(T o) {
		String ret = "";
		if (o == null) {
			return ret;
		} else if (o.getClass().equals(String.class)) {
			ret = (String) o;
		} else if (o.getClass().equals(DevItem.class)) {
			ret = ((DevItem) o).getDevID();
		} else if (o.getClass().equals(DeviceNode.class)) {
			ret = ((DeviceNode) o).getDevID();
		}
		return ret;
	}

	/********************* 回调函数，处理工作线程中的消息 ******************************/
	private void initHandler() {
		if (handler == null) {
			// A no-argument Handler binds to the looper of the thread that creates it, so it is
			// built only on the main thread and its callbacks run on the UI thread.
			if (Looper.getMainLooper() != Looper.myLooper()) {
				return;
			}
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					DeviceNode node;
					Intent intent = (Intent) msg.obj;
					if (intent == null) {
						logError("NetDevManager", 0, "handleMessage: 消息来源错误,消息码[%d]",
								msg.what);
						return;
					}

					// The devID extra is added by sendToHandler or reportError; messages for
					// devices removed in the meantime are dropped with a log line.
					String id = intent.getStringExtra("devID");
					lock.readLock().lock();
					node = nodes.get(id);
					lock.readLock().unlock();
					if (node == null) {
						logError("NetDevManager", 0, "handleMessage: 设备ID不存在[%s]", id);
						return;
					}

					// 101 forwards a raw device message, 201 the login result (true on the
					// capacity reply, false when the session closes), 202 an error with the app
					// code in arg1, and 301 and 302 the start and end of talk.
					switch (msg.what) {
					case 101:
						if (messageListener != null) {
							messageListener.onMessage(node.getDevID(),
									intent.getIntExtra("msgType", 0),
									intent.getByteArrayExtra("body"));
						}
						break;
					case 201:
						if (resultListener != null) {
							resultListener.onOperationResult(
									node.getDevID(),
									intent.getBooleanExtra("succ", false));
						}
						break;
					case 202:
						if (resultListener != null) {
							resultListener.onError(
									node.getDevID(),
									intent.getStringExtra("from"),
									msg.arg1);
						}
						break;
					case 301:
						if (node.speakerListener != null) {
							node.speakerListener.onTalkState(true);
						}
						break;
					case 302:
						if (node.speakerListener != null) {
							node.speakerListener.onTalkStopped();
						}
						break;
					default:
						break;
					}
				}
			};
		}
	}

	private static void sendToHandler(int msgType, String devID, Intent intent) {
		if (handler == null) {
			return;
		}
		Message msg = Message.obtain();
		// The caller's Intent is changed in place to carry the device ID; nothing is sent when no
		// Handler exists yet.
		intent.putExtra("devID", devID);
		msg.what = msgType;
		msg.obj = intent;
		handler.sendMessage(msg);
	}

	private static final String getCallerMethodName() {
		StackTraceElement[] stackTrace = (Thread.currentThread())
				.getStackTrace();
		// Starting at index 2 skips the innermost frames of the stack walk; the name found is only
		// a label passed as "from" in error reports, and which frame it is depends on the
		// runtime's stack layout.
		for (int i = 2; i < stackTrace.length; i++) {
			StackTraceElement e = stackTrace[i];
			if (!e.getMethodName().contains("getFuncName")) {
				return e.getMethodName();
			}
		}
		return "";
	}

	// 向 Handler 发送错误信息
	private void reportError(DeviceNode node, String from, int code) {
		// Codes not in the table report -5; for example -20009 reports -4, which isAuthError tests
		// and which stops automatic reconnects until the credentials change.
		int appCode = -5;
		if (handler == null) {
			return;
		}
		// IOTC代码转换为APP代码
		switch (code) {
		case -20009:
			appCode = -4;
			break;
		case -90:
			break;
		case -48:
			appCode = -7;
			break;
		case -10:
			appCode = -3;
			break;
		default:
			logError("NetDevManager", 0, "sendErrToHandler(), 未转义的错误码[%d], devid[%s]",
					code, node.getDevID());
			break;
		}

		// 避免重复上报错误
		if (appCode != -1) {
			// Repeated reports of the same code are dropped: two failed connects in a row with -48
			// post -7 once, and the second sees -7 already stored and returns; errorCode goes back
			// to 0 through setOnline or registerDevice.
			if (appCode == node.getErrorCode()) {
				return;
			}
			node.setErrorCode(appCode);
		}

		// 向Handler发送错误消息
		Intent intent = new Intent();
		// The message is built by hand, not through sendToHandler, so the app code can travel in
		// arg1.
		Message msg = Message.obtain();
		intent.putExtra("devID", node.getDevID());
		intent.putExtra("from", from);
		msg.arg1 = appCode;
		msg.what = 202;
		msg.obj = intent;
		handler.sendMessage(msg);
	}

	private DeviceNode getOnlineNode(String devId) {
		DeviceNode node;
		// A node counts only when it exists and its online flag is set, which MsgRunnable does on
		// the capacity reply and closeConnection clears.
		if ((node = nodes.get(devId)) == null || !node.isOnline()) {
			return null;
		}
		return node;
	}

	private static void logError(String tag, int errCode, String format, Object... args) {
		// Formats with String.format, so each call must pass arguments that match its format
		// string.
		Log.w(tag, "eLog: errCode[" + errCode + "], " + String.format(format, args));
	}

	private static void logInfo(String tag, String format, Object... args) {
		Log.i(tag, "iLog: " + String.format(format, args));
	}

	/********************* 设备添加/删除监听者 ******************************/
	static public interface DevStateListener {
		/**
		 * Called on the thread that calls registerDevice or removeDevice; removal is reported
		 * while the registry's read lock is held.
		 */
		public void onDeviceAdded(String devId);

		public void onDeviceRemoved(String devId);
	}

	/********************* 设备消息监听者 ******************************/
	static public interface MessageListener {
		/**
		 * Runs on the main thread through the Handler; msgBody is a copy of the received bytes, so
		 * it may be kept.
		 */
		public void onMessage(String devId, int msgType, byte[] msgBody);
	}

	/********************* 设备回复监听者 ******************************/
	static public interface ResultListener {
		public void onError(String devId, String from, int errorCode);

		/**
		 * Runs on the main thread; ok is true once the capacity reply arrives and false when the
		 * session is closed.
		 */
		public void onOperationResult(String devId, boolean ok);
	}

	/********************* (对讲)发言人状态监听者 ******************************/
	static public interface TalkListener {
		/**
		 * onTalkState(true) is posted when TalkRunnable starts, before the audio service is up;
		 * onTalkStopped is posted when it ends, including when the service failed to start.
		 */
		public void onTalkState(boolean stateOk);

		public void onTalkStopped();
	}

	/*******************  录像文件列表监听者 ******************************/
	static public interface RecordListListener {
		/**
		 * Called on the node's MsgRunnable thread, not the main thread; onRecordEvents may come
		 * several times per request and onRecordListEnd once a reply carries endflag 1.
		 */
		public void onRecordListEnd();

		public void onRecordEvents(ArrayList<SAvEvent> recordfiles);
	}
	
	/*******************  录像回放结束监听者 ******************************/
	static public interface ReplayListener {
		/**
		 * Called from worker threads with 0 when a replay fails to start or a live stream ends,
		 * and 1 when a replay reaches its end.
		 */
		public void onReplayFinished(int result);
	}

	/*******************  流回调 ******************************/
	static public interface StreamListener {
		void onVideoParams(int videoCodec, int audioCodec, int sampleRate, int channelNo,
				int bitsPerSample);

		/**
		 * Called from the video and audio threads; mediaType is 0 for video and 1 for audio, and
		 * buff is a receive buffer reused for the next frame, so data must be copied before
		 * returning.
		 */
		void onFrame(byte[] buff, int size, int mediaType, int flags, long timestamp);
	}

	/*******************  （设备端）报警区域获取接口 ******************************/
	static public interface AlarmRectListener {
		/**
		 * Called on the MsgRunnable thread with exactly 64 points read after the response
		 * structure.
		 */
		void onAlarmRect(SMsgGetAlarmRectResp resp,Point[] points);
	}
	
	/********************* DeviceNode ****************************/
	static public class DeviceNode extends DevItem {
		private boolean started; // 启动标志
		private int errorCode; // 错误号
		/**
		 * Set from the capacity reply; while it is null, every capability check returns false and
		 * isLoggedIn is false.
		 */
		private SMsgAVIoctrlGetCapacityResp capacity; // 能力集
		/**
		 * 256 bytes that follow the capacity reply of type-2 devices, or null when that read came
		 * up short or the device is of another type.
		 */
		private byte[] extraData; // 特殊设备数据

		private TalkListener speakerListener; // 对讲监听
		private RecordListListener recordListener; // 录像文件列表
		private RecordListListener recordDateListener; // 录像日期列表
		private AlarmRectListener alarmRectListener;   // 报警区域
		private WeakReference<AvChannel> replayRef; // 回放的通道

		/**
		 * -1 means no session; shutdownSession polls this field until closeConnection resets it.
		 */
		private int sessionId = -1; // 会话ID
		/**
		 * Holds the session ID only while IOTC_Connect_ByUID_Parallel is blocking, so
		 * needsReconnect can cancel a connect that has run 10 s or more.
		 */
		private int connectSessionId = -1; // 连接中的会话ID
		/**
		 * AV client opened on the session by connectDevice; IO control messages go through it and
		 * live streaming reuses it.
		 */
		private int avHandle = -1; // AV客户端句柄
		/**
		 * Audio server started by TalkRunnable; sendAudioFrame drops frames while it is -1.
		 */
		private int audioHandle = -1; // 对讲句柄

		/**
		 * True while MsgRunnable's receive loop should keep going; shutdownSession clears it, and
		 * needsReconnect returns false while it is set.
		 */
		private boolean running = false; // 消息线程运行中
		private List<DevCommand> commands = new ArrayList<DevCommand>(); // 待处理命令
		private ReentrantLock commandLock = new ReentrantLock();

		/**
		 * Stamped when a connect starts or fails and zeroed by relogin; drives the 5 s retry delay
		 * and the 10 s connect cancel in needsReconnect.
		 */
		private long lastActiveTime = 0; // 上一次连接时间
		private long lastHeartbeatTime = 0; // 上一次心跳时间
		/**
		 * Incremented when a heartbeat is sent and reset by any received message or video frame;
		 * still nonzero at the next check means the device did not answer.
		 */
		private int heartbeatSeq = 0; // 心跳包序列号

		/**
		 * Set both while MsgRunnable connects and while a CmdRunnable drains the queue; either way
		 * it blocks a second CmdRunnable and suppresses heartbeats.
		 */
		private boolean connecting = false; // 是否在连接中
		private boolean online = false; // 是否在线
		private NetDevManager manager = NetDevManager.getInstance(); // 管理者
		private AvChannel channel; // 通道资源

		public DeviceNode(DevItem dev) {
			copyDevItem(dev);
			// A node owns a single AvChannel, numbered 0, for its whole life.
			channel = new AvChannel(this, 0);
		}

		private void copyDevItem(DevItem dev) {
			setId(dev.getId());
			setDevID(dev.getDevID());
			setUser(dev.getUser());
			setPass(dev.getPass());
			setDevName(dev.getDevName());
		}

		public boolean isStarted() {
			return started;
		}

		public void setStarted(boolean started) {
			this.started = started;
		}

		public boolean isAuthError() {
			return (errorCode == -4);
		}

		public int getErrorCode() {
			return errorCode;
		}

		public void setErrorCode(int errorCode) {
			this.errorCode = errorCode;
		}

		public boolean isOnline() {
			return online;
		}

		public boolean isReady() {
			// Online and with a capacity reply whose odmID is 0.
			if (online && isStandardDevice()) {
				return true;
			} else {
				return false;
			}
		}

		public void setOnline(boolean online) {
			// Clears the error code and restarts the heartbeat window, so a state change does not
			// trigger an immediate relogin; MsgRunnable goes online by setting the field directly,
			// so only going offline goes through here.
			this.online = online;
			errorCode = 0;
			resetHeartbeat();
		}

		/********************* DEV CAPACITY ****************************/

		public boolean hasAudioIn() {
			if (capacity == null) {
				return false;
			}
			// Device type 3 counts as having audio in, audio out and PTZ whatever the separate
			// flags say.
			if (capacity.devType == 3) {
				return true;
			}
			return (capacity.suportAudioIn != 0);
		}

		public boolean hasAudioOut() {
			if (capacity == null) {
				return false;
			}
			if (capacity.devType == 3) {
				return true;
			}
			return (capacity.suportAudioOut != 0);
		}

		public boolean hasPtz() {
			if (capacity == null) {
				return false;
			}
			if (capacity.devType == 3) {
				return true;
			}
			return (capacity.suportPTZ != 0);
		}

		public boolean hasAdvancedPtz() {
			if (!hasPtz()) {
				return false;
			}
			// Needs PTZ and a device type of 3 or more.
			return (capacity.devType >= 3);
		}

		public boolean isSpecialType() {
			if (capacity == null)
				return false;
			return (capacity.devType == 6);
		}

		public boolean isPanoramaMode2() {
			if (capacity == null) {
				return false;
			}
			return (isPanoramaCamera() && (capacity.panoramaMode == 2));
		}

		public boolean supportsAiAlarm() {
			if (capacity == null) {
				return false;
			}
			// True for either of two specific manufacture values or when bit 0 of supportAIAlarm
			// is set.
			return ((capacity.manufacture == 1685286009)
					|| (capacity.manufacture == 1398429505)
					|| ((capacity.supportAIAlarm & 0x01) == 0x01));
		}

		public boolean hasLight() {
			return (capacity != null) && (capacity.isupportLight != 0);
		}

		public boolean isSupportZoom() {
			return hasAdvancedPtz();
		}

		// 双光模式 (866/864) 随补光灯提供
		public boolean isSupportLed() {
			return hasLight();
		}

		public boolean isSupportEnclosure() {
			return supportsAiAlarm();
		}

		public boolean isPanoramaCamera() {
			// A nonzero panoramaMode on a device that is not type 2.
			return (capacity != null && !isPanoramaDevice() && capacity.panoramaMode != 0);
		}

		public boolean isPanoramaDevice() {
			if (capacity == null) {
				return false;
			}
			return (capacity.devType == 2);
		}

		/**
		 * Returns 0 without a capacity reply, -1 for devices that are not type 2, and the device's
		 * panoramaMode otherwise.
		 */
		public int getPanoramaMode() {
			if (capacity == null) {
				return 0;
			} else if (capacity.devType != 2) {
				return -1;
			} else {
				return capacity.panoramaMode;
			}
		}
		
		private boolean isOdmDevice() {
			return (capacity != null) && (capacity.odmID != 0);
		}

		public boolean isStandardDevice() {
			// This and isOdmDevice are both false until the capacity reply arrives, so an unknown
			// device counts as neither.
			return (capacity != null) && (capacity.odmID == 0);
		}

		// 已登录并读取过能力集
		public boolean isLoggedIn() {
			return capacity != null;
		}

		public boolean isUsable() {
			return isStandardDevice();
		}

		public boolean hasError() {
			return errorCode != 0;
		}

		public boolean isStreamOpen() {
			// The channel's handle is set by startStream or by a replay VideoRunnable and reset to
			// -1 when that stream's thread exits.
			return (channel != null) && (channel.avHandle != -1);
		}

		public int getStreamType() {
			return channel.streamNo;
		}

		public SMsgAVIoctrlGetCapacityResp getCapacity() {
			return capacity;
		}

		public byte[] getExtraData() {
			return extraData;
		}

		public int getAvHandle() {
			return avHandle;
		}
		/********************* DEV COMMAND ****************************/
		public boolean isConnecting() {
			return connecting;
		}

		public void setConnecting(boolean connecting) {
			this.connecting = connecting;
		}

		// 压入设备指令
		public boolean enqueueCommand(DevCommand cmd) {
			// Offline nodes accept only relogin (6); the method returns true even when the command
			// is cancelled out below.
			if (!isOnline() && cmd.type != 6) {
				return false;
			}

			// 相同的命令只保留最新的一个; 与之对应的取消命令抵消本命令
			commandLock.lock();
			// arg1 values are compared with ==, so commands whose arg1 is null (2, 6, 7, 4097,
			// 4098) match by type alone; e.g. with 4098 pending, a new 2 removes it and is itself
			// dropped.
			Iterator<DevCommand> it = commands.iterator();
			DevCommand pending;
			boolean cmdSent = true;
			while (it.hasNext()) {
				pending = it.next();
				if (pending.type == cmd.type && pending.arg1 == cmd.arg1) {
					it.remove();
				} else if (pending.type == cmd.type + 4096
						&& pending.arg1 == cmd.arg1) {
					it.remove();
					cmdSent = false;
				}
			}
			if (cmdSent) {
				commands.add(cmd);
				// Wakes the work thread so it dispatches a CmdRunnable without waiting out its 2 s
				// timeout.
				synchronized (manager.eventLock) {
					manager.eventLock.notify();
				}
			}
			commandLock.unlock();
			return true;
		}

		// 是否存在挂起的命令
		public boolean hasPendingCommands() {
			// While offline, queued commands stay in place and count as none, so no CmdRunnable is
			// started for them.
			if (!isOnline()) {
				return false;
			}
			commandLock.lock();
			boolean ret = !commands.isEmpty();
			commandLock.unlock();
			return ret;
		}

		// 是否需要重连
		public boolean needsReconnect() {
			// No reconnect while online, in the auth error state (-4), marked as an ODM device, or
			// while the receive loop still runs.
			if (isOnline() || isAuthError() || isOdmDevice() || running) {
				return false;
			}
			// 是否在连接中
			if (isConnecting()) {
				// A connect that has run 10 s or more is cancelled through its session ID; the
				// method still returns false until MsgRunnable clears connecting.
				if (connectSessionId != -1
						&& (System.currentTimeMillis() - lastActiveTime) >= 10000L) {
					// 主动取消超时连接
					IOTCAPIs.IOTC_Connect_Stop_BySID(connectSessionId);
				}
				return !isConnecting();
			} else {
				// lastActiveTime is stamped on failure, so retries come at least 5 s apart;
				// relogin zeroes it, so the next scan reconnects at once.
				return (System.currentTimeMillis() - lastActiveTime) >= 5000L;
			}
		}

		// 是否需要发送心跳
		public boolean needsHeartbeat() {
			if (!isOnline() || isConnecting()) {
				return false;
			}
			// 控制频率
			long curTime = System.currentTimeMillis();
			// At most one heartbeat check every 4 s per node.
			if (curTime - lastHeartbeatTime < 4000L) {
				return false;
			}
			lastHeartbeatTime = curTime;
			// 上次没有回应，主动重连
			if (heartbeatSeq > 0) {
				// heartbeatSeq above 0 means nothing arrived since the last heartbeat: e.g. seq 1
				// sent at t=0 with no traffic until t=4 s leads to a relogin here instead of a
				// second heartbeat.
				enqueueCommand(new DevCommand(6));
				logInfo("NetDevManager", "needSendHeart() DN_CMD_RELOGIN");
				return false;
			}
			return true;
		}

		// 重置心跳信息
		private void resetHeartbeat() {
			lastHeartbeatTime = System.currentTimeMillis();
			heartbeatSeq = 0;
		}

		// 处理指令
		public void processCommand() {
			DevCommand cmd = null;

			// Offline nodes keep their queue; connectDevice clears it when the node next connects.
			if (!isOnline()) {
				return;
			}
			// 取出第一个命令
			commandLock.lock();
			// One command per call; a heartbeat is dropped when others follow it, e.g. with [7, 3]
			// the 7 is discarded and 3 runs, while with [3, 7] the 3 runs now and the 7 on the
			// next call.
			while (!commands.isEmpty()) {
				cmd = commands.remove(0);
				if (cmd.type == 7 && !commands.isEmpty()) {
					continue; // 心跳包去重
				}
				break;
			}
			commandLock.unlock();

			if (cmd == null) {
				return;
			}
			switch (cmd.type) {
			// Zeroing lastActiveTime makes needsReconnect fire on the first scan after going
			// offline; shutdownSession ends the receive loop and blocks this CmdRunnable until the
			// session is closed.
			case 6:
				// 重置超时
				lastActiveTime = 0;
				// 断开连接
				if (isOnline()) {
					shutdownSession();
				}
				break;
			case 3:
			case 4:
			case 5:
			case 8:
			case 11:
			case 15:
				// For these types arg1 is the IO control code and arg2 the payload, sent on the
				// node's AV client.
				sendIOMsg((int) cmd.arg1, (byte[]) cmd.arg2);
				break;
			case 7: {
				SMsgAVIoctrlHeartbeatReq req = new SMsgAVIoctrlHeartbeatReq();
				// Pre-increment makes the first heartbeat 1, so any nonzero value marks one
				// outstanding; the time stamp keeps only the low 32 bits of the milliseconds.
				req.seqNo = ++heartbeatSeq;
				req.timeStamp = (int) System.currentTimeMillis();
				sendIOMsg(2192, toBuffer(req));
				break;
			}
			default:
				if (channel == null) {
					break;
				}
				switch (cmd.type) {
				case 1:
					channel.replayListener = (ReplayListener) cmd.arg2;
					// startStream first waits for any running stream to stop, so this thread can
					// block here as well.
					channel.startStream((int) cmd.arg1);
					break;
				case 9:
					// Set here, after a queued stop (4105) has cleared the stopped replay's listener.
					channel.replayListener = (ReplayListener) cmd.arg1;
					sendIOMsg(794, (byte[]) cmd.arg2);
					break;
				case 2:
					// Only one talk thread runs at a time; a second start while talking does
					// nothing.
					if (!channel.talking) {
						new Thread(
								new AvChannel.TalkRunnable(channel),
								String.format("TalkRunnable(id=%s, ch=%d)",
										getDevID(), channel.getChannel()))
								.start();
					}
					break;
				case 12:
					channel.sendCtrlMsg((int) cmd.arg1, (byte[]) cmd.arg2);
					break;
				// Blocks this CmdRunnable, and so the node's later commands, until VideoRunnable
				// has released the channel's handle.
				case 4097:
				case 4105:
					channel.replayListener = null;
					channel.waitStop(); // 阻塞线程
					break;
				case 4098:
					// TalkRunnable checks this flag on each pass of its receive loop.
					channel.talking = false;
					break;
				default:
					break;
				}
			}
		}

		public St_SInfoEx getConnectionInfo() {
			// Null when there is no session or the session check fails.
			if (sessionId != -1) {
				St_SInfoEx info = new St_SInfoEx();
				int ret = IOTCAPIs.IOTC_Session_Check_Ex(sessionId, info);
				if (!isError(ret)) {
					return info;
				}
			}
			return null;
		}

		public FileUploader createUploader(int channel) {
			// An uploader needs both an open session and the AV client.
			if (sessionId != -1 && avHandle != -1) {
				return new FileUploader(this, channel);
			}
			return null;
		}

		// 向设备端发送控制指令 (线程内调用)
		private boolean sendIOMsg(int ctrlCode, byte[] data) {
			int ioPort;

			// Nothing is sent without the AV client; a null payload goes out as zero bytes.
			if ((ioPort = avHandle) == -1) {
				return false;
			}
			// 序列为空
			if (data == null) {
				data = new byte[0];
			}
			// 过滤心跳
			if (ctrlCode != 2192) {
				// Heartbeats (2192) are not logged, since every online node sends one about every
				// 4 s.
				logInfo("NetDevManager",
						"sendIOMsg.avSendIOCtrl(ID=%s, handle=%x, msgCode=0x%x, length=%d)",
						getDevID(), ioPort, ctrlCode, data.length);
			}
			int ret = AVAPIs.avSendIOCtrl(ioPort, ctrlCode, data, data.length);
			if (isError(ret)) {
				logError(
						"NetDevManager",
						ret,
						"sendIOMsg.avSendIOCtrl(ID=%s, handle=%x, msgCode=0x%x, length=%d)",
						getDevID(), ioPort, ctrlCode, data.length);
				return false;
			}

			return true;
		}

		// 向设备发送音频帧 (线程用)
		private void sendAudioFrame(byte[] audioData) {
			int ret;
			FrameInfo frameInfo;
			byte[] frameInfoContent;

			if (audioHandle == -1) {
				return;
			}
			frameInfo = new FrameInfo();
			// Every frame is labelled G.711 A-law with flags 2 and the low 32 bits of the current
			// time in ms, so the caller must supply data in that format.
			frameInfo.codec_id = ENUM_CODECID.MEDIA_CODEC_AUDIO_G711A;
			frameInfo.flags = 2;
			frameInfo.timestamp = (int) System.currentTimeMillis();
			frameInfoContent = toBuffer(frameInfo);
			ret = AVAPIs.avSendAudioData(audioHandle, audioData,
					audioData.length, frameInfoContent, frameInfoContent.length);

			if (isError(ret)) {
				logError("NetDevManager", ret, "avSendAudioData(length=%d)",
						audioData.length);
			}
		}

		// 连接P2P,获取连接句柄 (方法只能在线程内调用)
		private boolean connectDevice() {
			int ret;
			// The stamp lets needsReconnect cancel this attempt after 10 s.
			lastActiveTime = System.currentTimeMillis();
			// 开启P2P连接
			if (sessionId == -1) {
				// A full connect happens only when no session exists; with a session still open,
				// only the AV client below is started again.
				int sid = IOTCAPIs.IOTC_Get_SessionID();
				if (sid < 0) {
					logError("NetDevManager", sid, "IOTC_Initialize2()");
					return false;
				}

				// 可使用该ID取消连接
				connectSessionId = sid;
				// Blocks until the device answers or the attempt fails or is cancelled;
				// connectSessionId is set only for this call.
				ret = IOTCAPIs.IOTC_Connect_ByUID_Parallel(getDevID(), sid);
				connectSessionId = -1;
				if (isError(ret)) {
					// The failed session ID is closed and the error reported; MsgRunnable then
					// stamps the time, so the next try comes after 5 s.
					IOTCAPIs.IOTC_Session_Close(sid);
					// 向上层上报连接错误信息
					manager.reportError(this, NetDevManager.getCallerMethodName(), ret);
					logError("NetDevManager", ret, "IOTC_Connect_ByUID_Parallel(%s, %d)",
							getDevID(), sid);
					return false;
				}
				sessionId = ret;
				final String[] typeStrs = { "P2P", "RELAY", "LAN", "UNKNOW" };
				St_SInfoEx info = getConnectionInfo();
				// Mode indexes the names; a negative byte value is shown as the last entry, and
				// values of 4 or more skip the log line.
				if (info != null && info.Mode < typeStrs.length) {
					if (info.Mode < 0) {
						info.Mode = (byte) (typeStrs.length - 1);
					}
					logInfo(
							"NetDevManager",
							"startMsgDeal() sid=%d, uid: %s, remote:%s:%d, wan:%s:%d, Mode=%s, NAT[%d], RemoteNAT[%d], Relaytype[%d], IOTCVersion[%d.%d.%d.%d], ",
							sessionId,
							getDevID(),
							new String(info.RemoteIP).trim(),
							info.RemotePort,
							new String(info.RemoteWANIP).trim(),
							info.RemoteWANPort,
							typeStrs[info.Mode],
							info.LocalNatType,
							info.RemoteNatType,
							info.RelayType,
							(info.IOTCVersion >> 24) & 0xFF,
							(info.IOTCVersion >> 16) & 0xFF,
							(info.IOTCVersion >> 8) & 0xFF,
							(info.IOTCVersion & 0xFF));
				}
			}
			// 清除命令
			commandLock.lock();
			// Commands queued before the login, such as the relogin itself, are discarded so none
			// of them run against the new session.
			commands.clear();
			commandLock.unlock();
			// 开启AV客户端连接服务
			ret = AVAPIs.avClientStart2(sessionId, getUser(), getPass(), 10,
					new int[1], 0, new int[1]);
			// On failure the session is closed and sessionId reset, so the next attempt starts
			// with a full connect; an error that reportError maps to -4 stops retries until the
			// credentials change.
			if (isError(ret)) {
				IOTCAPIs.IOTC_Session_Close(sessionId);
				sessionId = -1;
				manager.reportError(this, NetDevManager.getCallerMethodName(),
						ret);
				logError("NetDevManager", ret,
						"avClientStart2: [%s], sid[%d],  user[%s], pass[%s]",
						getDevID(), sessionId, getUser(), "******");
				return false;
			}
			avHandle = ret; // 保存avHandle
			return true;
		}

		// 断开P2P
		private void closeConnection() {
			// running and online are cleared and the failure posted first; sessionId is reset
			// last, so shutdownSession waits until the AV client and the session are both
			// released.
			running = false;
			setOnline(false);
			Intent intent = new Intent();
			intent.putExtra("succ", false);
			NetDevManager.sendToHandler(201, getDevID(), intent);
			// 退出AV连接服务
			if (avHandle != -1) {
				AVAPIs.avClientStop(avHandle);
				avHandle = -1;
			}
			if (sessionId != -1) {
				IOTCAPIs.IOTC_Session_Close(sessionId);
				sessionId = -1;
			}
		}

		// 断开P2P连接，等待所有现有连接结束
		private void shutdownSession() {
			// Stops the stream first, then polls every 50 ms until the receive loop has called
			// closeConnection.
			channel.waitStop();
			while (sessionId != -1) {
				if (running) {
					running = false;
				}
				NetDevManager.sleepQuietly(50);
			}
		}

		/********************* MsgRunnable  循环处理收到的消息***************************/
		private static class MsgRunnable implements Runnable {
			private DeviceNode node;

			public MsgRunnable(DeviceNode node) {
				this.node = node;
				// Set on the work thread before the task is queued, so the next scan does not
				// start a second connection for the same node.
				node.connecting = true;
			}

			@Override
			public void run() {
				// The 300 ms receive timeout lets the loop check running and the interrupt flag
				// several times a second.
				final int MAX_MSG_LEN = 2048;
				final int MSG_TIMEOUT = 300;
				int[] msgCodes = new int[1];
				byte[] msgBuff = new byte[MAX_MSG_LEN];

				int msgLen;
				boolean sessionOk;

				Thread.currentThread().setName(
						String.format("MsgRunnable(id = %s)", node.getDevID()));
				node.connecting = true;
				// A failed connect stamps lastActiveTime for the 5 s retry delay and clears
				// connecting, so the work thread may try again.
				if (!node.connectDevice()) {
					node.lastActiveTime = System.currentTimeMillis();
					node.connecting = false;
					return; // 线程退出, 连接失败
				}

				node.resetHeartbeat();
				node.connecting = false;
				// 启动会话
				node.running = true;
				// Asks for the capacity set; the node counts as online only once the reply (2177)
				// arrives.
				node.sendIOMsg(2176, null);
				sessionOk = true;
				while (sessionOk && node.running
						&& !Thread.currentThread().isInterrupted()) {
					msgLen = AVAPIs.avRecvIOCtrl(node.avHandle, msgCodes,
							msgBuff, MAX_MSG_LEN, MSG_TIMEOUT);
					// Codes -20010, -20015 and -20016 end the session; any other negative value,
					// such as a receive timeout, is retried.
					if (msgLen < 0) {
						switch (msgLen) {
						case -20010:
						case -20015:
						case -20016:
							logError("NetDevManager", msgLen,
									"MsgRunnable() exit, devID=%s",
									node.getDevID());
							sessionOk = false;
							break;
						}
						continue;
					}
					// Any message counts as a sign of life and cancels the pending heartbeat.
					node.resetHeartbeat();
					switch (msgCodes[0]) {
					case 785:
					case 787:
					case 817:
					case 819:
					case 833:
					case 835:
					case 865:
					case 867:
					case 881:
					case 883:
					case 897:
					case 929:
					case 945:
					case 2071:
					case 2073:
					case 2131:
					case 2135:
					case 2179:
					case 2181:
					case 2183:
					case 2185:
					case 2187:
					case 2189:
					case 2207:
					case 2209:
					case 2211:
					case 2213:
					case 2215:
					case 2219:
					case 2225:
					case 2227:
					case 2231: {
						Intent intent = new Intent();
						byte[] body = new byte[msgLen];
						// A copy is needed because msgBuff is reused by the next receive while the
						// Handler delivers later on the main thread.
						System.arraycopy(msgBuff, 0, body, 0, msgLen);
						intent.putExtra("msgType", msgCodes[0]);
						intent.putExtra("body", body);
						NetDevManager.sendToHandler(101,
								node.getDevID(), intent);
						break;
					}
					case 2177: {
						InputStream in = new ByteArrayInputStream(msgBuff, 0,
								msgLen);
						DataReader reader = createReader(in,
								ByteOrder.LITTLE_ENDIAN);
						// The extra bytes for panorama devices follow the capacity structure in
						// the same stream, so they are read from in below.
						node.capacity = readObj(reader,
								SMsgAVIoctrlGetCapacityResp.class);
						// ODM设备, 断开连接
						if (node.isOdmDevice()) {
							// ODM devices get error -6 and the session ends; the capacity stays
							// set, so needsReconnect will not reconnect them.
							node.setErrorCode(-6);
							sessionOk = false;
							break;
						}
						// 全景设备附带数据
						if (node.capacity.devType == 2) {
							// Exactly 256 bytes are expected; a short read or an I/O error leaves
							// extraData null.
							node.extraData = new byte[256];
							try {
								int ret = in.read(node.extraData);
								if (ret != 256) {
									node.extraData = null;
								}
							} catch (IOException ignore) {
								node.extraData = null;
							}
						} else {
							node.extraData = null;
						}

						node.online = true;
						// 可以开始操作设备
						Intent intent = new Intent();
						// Posts success to ResultListener; from now on getOnlineNode returns this
						// node.
						intent.putExtra("succ", true);
						NetDevManager.sendToHandler(201,
								node.getDevID(), intent);
						break;
					}
					// These codes only refresh the heartbeat state above and are otherwise
					// ignored.
					case 801:
					case 2193:
						break;
					case 793: // 录像文件列表
					{
						DataReader reader = createReader(
								new ByteArrayInputStream(msgBuff, 0, msgLen),
								ByteOrder.LITTLE_ENDIAN);
						SMsgAVIoctrlListEventResp resp = readObj(reader,
								SMsgAVIoctrlListEventResp.class);
						// The reply is parsed before the listener is checked; without a listener
						// it is dropped.
						if (node.recordListener == null) {
							break;
						}
						ArrayList<SAvEvent> list = new ArrayList<SAvEvent>();
						// Reading stops at the first event that cannot be parsed, so the list can
						// hold fewer than count entries.
						for (int i = 0; i < resp.count; ++i) {
							SAvEvent event = readObj(reader, SAvEvent.class);
							if (event == null) {
								break;
							}
							list.add(event);
						}
						node.recordListener.onRecordEvents(list);
						if (resp.endflag == 1) {
							node.recordListener.onRecordListEnd();
						}
						break;
					}
					case 2195: // 获取有录像的日期列表
					{
						DataReader reader = createReader(
								new ByteArrayInputStream(msgBuff, 0, msgLen),
								ByteOrder.LITTLE_ENDIAN);
						SMsgAVIoctrlListEventResp resp = readObj(reader,
								SMsgAVIoctrlListEventResp.class);
						if (node.recordDateListener == null) {
							break;
						}
						ArrayList<SAvEvent> list = new ArrayList<SAvEvent>();
						for (int i = 0; i < resp.count; ++i) {
							SAvEvent event = readObj(reader, SAvEvent.class);
							if (event == null) {
								break;
							}
							list.add(event);
						}
						node.recordDateListener.onRecordEvents(list);
						if (resp.endflag == 1) {
							node.recordDateListener.onRecordListEnd();
						}
						break;
					}
					case 795: {
						// Parses from the start of the buffer, whatever msgLen is.
						SMsgAVIoctrlPlayRecordResp resp = fromBuffer(msgBuff,
								SMsgAVIoctrlPlayRecordResp.class);
						if (resp == null) {
							Log.e("NetDevManager", "run: resp is empty");
							break;
						}
						// Replay responses are handled only while a replay handle exists, so after
						// replayStop they are ignored.
						if (node.replayRef != null) {
							switch (resp.command) {
							case ENUM_PLAYCONTROL.AVIOCTRL_RECORD_PLAY_START:
								// A negative result ends the replay with code 0; otherwise the
								// result is the AV index that VideoRunnable uses to open a second
								// AV client for the recording.
								if (resp.result < 0) {
									logError(
											"NetDevManager",
											resp.result,
											"AVIOCTRL_RECORD_PLAY_START error devid=%s, ch=%d",
											node.getDevID(),
											node.replayRef.get().getChannel());
									AvChannel mChannel = node.replayRef.get();
									if (mChannel != null
											&& mChannel.replayListener != null) {
										mChannel.replayListener
												.onReplayFinished(0);
									}
								} else {
									new Thread(
											new AvChannel.VideoRunnable(
													node.replayRef.get(),
													resp.result),
											String.format(
													"VideoRunnable(id=%s, ch=%d, replay)",
													node.getDevID(), node.replayRef
															.get().getChannel()))
											.start();
								}
								break;
							// The device reports the end of the recording; the listener gets 1.
							case ENUM_PLAYCONTROL.AVIOCTRL_RECORD_PLAY_END: {
								AvChannel mChannel = node.replayRef.get();
								if (mChannel != null
										&& mChannel.replayListener != null) {
									mChannel.replayListener
											.onReplayFinished(1);
								}
								break;
							}
							default:
								logInfo("NetDevManager",
										"IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_RESP devid=%s, ch=%d, unknow msgcode: %d ",
										node.getDevID(), node.replayRef.get()
												.getChannel(), resp.command);
								break;
							}
						}
						break;
					}
					case 2217: {
						DataReader reader = createReader(
								new ByteArrayInputStream(msgBuff, 0, msgLen),
								ByteOrder.LITTLE_ENDIAN);
						SMsgGetAlarmRectResp resp = readObj(reader,
								SMsgGetAlarmRectResp.class);
						if (node.alarmRectListener != null && resp != null) {
							// The 64 points follow the response structure in the same stream.
							Point[] points = new Point[64];
							for(int i = 0; i < 64; ++i){
								points[i] = readObj(reader, Point.class);
							}
							node.alarmRectListener.onAlarmRect(resp, points);
						}
						break;
					}
					default:
						logInfo("NetDevManager",
								"avRecvIOCtrl(unknow msgcode=0x%x) = %d, devID=%s",
								msgCodes[0], msgLen, node.getDevID());
						break;
					}
				}
				// Reached on every exit from the loop once connectDevice has succeeded, so the AV
				// client and session are always released here.
				node.closeConnection();
				logInfo("NetDevManager", "MsgRunnable() exit, devID=%s", node.getDevID());
			}
		}
	}

	/********************* AvChannel ****************************/
	static public class AvChannel {
		/**
		 * Channel number sent in stream, replay and talk requests; 0 for the node's only channel.
		 */
		private int channel;
		/**
		 * -1 when no stream is open; equals node.avHandle for live view, or holds a separate AV
		 * client during replay.
		 */
		private int avHandle;
		private DeviceNode node;
		private int streamNo;
		/**
		 * utctime threshold from seekTo; 0 means no seek is pending.
		 */
		private long seekBase;

		private boolean talking; // 正在对讲
		/**
		 * Shared run flag for the video, audio, replay-message and talk threads of this channel;
		 * waitStop clears it.
		 */
		private boolean running;
		private boolean paused;

		public StreamListener frameListener = null; // 帧监听者
		public ReplayListener replayListener; // 回放监听者

		public AvChannel(DeviceNode node, int channel) {
			this.channel = channel;
			avHandle = -1;
			this.node = node;
			streamNo = 0;
			talking = false;
			running = false;
			bytesReceived = 0;
			lastRecvTime = 0;
		}

		public int getChannel() {
			return channel;
		}

		// 回放定位
		public void seekTo(long seekTime) {
			// Works only with a stream open; cleaning the local buffer drops frames from the old
			// position.
			if (avHandle != -1) {
				AVAPIs.avClientCleanLocalBuf(avHandle);
				seekBase = seekTime;
			}
		}

		// 向设备端发送控制指令 (线程内调用)
		private boolean sendCtrlMsg(int ctrlCode, byte[] data) {
			int ioPort;
			if ((ioPort = avHandle) == -1) {
				return false;
			}
			// Live view shares the node's AV client, so its messages go through sendIOMsg; a
			// replay client sends on its own handle; with no stream open nothing is sent.
			if (avHandle == node.avHandle) {
				return node.sendIOMsg(ctrlCode, data);
			} else {
				if (data == null) {
					data = new byte[0];
				}
				logInfo(
						"NetDevManager",
						"sendCtrlMsg.avSendIOCtrl(ID=%s, handle=%x, msgCode=0x%x, ch=%d, length=%d)",
						node.getDevID(), ioPort, ctrlCode, getChannel(),
						data.length);
				int ret = AVAPIs.avSendIOCtrl(ioPort, ctrlCode, data,
						data.length);
				if (isError(ret)) {
					logError(
							"NetDevManager",
							ret,
							"sendCtrlMsg.avSendIOCtrl(ID=%s, handle=%x, msgCode=0x%x, ch=%d, length=%d)",
							node.getDevID(), ioPort, ctrlCode, getChannel(),
							data.length);
					return false;
				}
				return true;
			}
		}
		/********************* DATA STATISTICS ****************************/
		// 简单码流统计
		private long bytesReceived; // 接收的字节数
		/**
		 * Start of the current bitrate window; startStream and getBitRate reset it.
		 */
		private long lastRecvTime; // 上次计算流量的时间

		/**
		 * 开启实时预览
		 * @param streamNo : 码流号
		 */
		public boolean startStream(int streamNo) {
			SMsgAVIoctrlAVStream stream;

			// 等待关闭
			waitStop();
			// After waitStop the previous stream's thread has released its handle; live view
			// reuses the node's AV client.
			avHandle = node.getAvHandle();
			if (avHandle == -1) {
				return false;
			}

			logInfo("NetDevManager",
					"startAVDataDeal()  [%s], sid[%d], ch:%d, ioport:%d",
					node.getDevID(), node.sessionId, getChannel(), avHandle);
			this.streamNo = streamNo;
			stream = new SMsgAVIoctrlAVStream();
			stream.channel = getChannel();
			stream.streamNo = (byte) this.streamNo;
			stream.sendAudio = (byte) (node.hasAudioIn() ? 1 : 0);

			// If the start request (511) cannot be sent the handle is reset, so isStreamOpen is
			// false and waitStop does not block.
			if (!sendCtrlMsg(511, toBuffer(stream))) {
				avHandle = -1;
				if (talking) {
					talking = false;
				}
				return false;
			}
			bytesReceived = 0;
			lastRecvTime = System.currentTimeMillis();
			// Index -1 makes VideoRunnable run in live mode.
			new Thread(
					new VideoRunnable(this, -1),
					String.format("VideoRunnable(id=%s, ch=%d)", node.getDevID(), getChannel()))
					.start();
			return true;
		}
		
		// 等待停止
		public void waitStop() {
			// Clearing running ends the video loop, which resets avHandle on exit; this polls
			// every 50 ms until then.
			while (avHandle != -1) {
				if (running) {
					running = false;
				}
				sleepQuietly(50);
			}
		}

		// 获取码率 (KB/s)
		public float getBitRate() {
			// Integer math scaled by 100 gives two decimals: 512000 bytes over 2000 ms gives
			// 25000, i.e. 250.0 KB/s, and resets the window; under 1 s it reports bytes so far /
			// 1024, e.g. 51200 bytes gives 50.0.
			if (avHandle != -1) {
				int bitRate;
				long curTime = System.currentTimeMillis();
				long timeInterval = (curTime - lastRecvTime);
				if (timeInterval >= 1000) {
					bitRate = (int) (bytesReceived * 100 * 1000 / timeInterval / 1024);
					lastRecvTime = curTime;
					bytesReceived = 0;
				} else {
					bitRate = (int) (bytesReceived * 100 / 1024);
				}
				return bitRate / 100f;
			} else {
				return 0f;
			}

		}

		/********************* RUNNABLE ****************************/
		// 视频处理线程 (replayIndex只在录像回放时有效, 实时流为-1)
		private static class VideoRunnable implements Runnable {
			private AvChannel owner;
			private int replayIndex;

			public VideoRunnable(AvChannel owner, int replayIndex) {
				this.owner = owner;
				this.replayIndex = replayIndex;
			}

			@Override
			public void run() {
				// A 1 MB frame buffer and a 24-byte frame header buffer, both reused for every
				// frame.
				final int VIDEO_BUF_SIZE = 1024 * 1024;
				final int FRAME_INFO_SIZE = 24;

				byte[] frameInfoBuff = new byte[FRAME_INFO_SIZE];
				byte[] frameData = new byte[VIDEO_BUF_SIZE];
				int[] outBufSize = new int[1];
				int[] outFrmSize = new int[1];
				int[] outFrmInfoSize = new int[1];
				int[] outFrmIndex = new int[1];
				FrameInfo frameInfo;
				int ret;
				int lastCodecId;
				int lastTimeStamp;
				long curTime;
				boolean grabFrame;
				boolean liveStream;
				boolean quitNormally;

				liveStream = (-1 == replayIndex);
				// For live view the same channel, stream number and audio flag are sent again in
				// the stop request (767) when the loop ends.
				SMsgAVIoctrlAVStream stream = new SMsgAVIoctrlAVStream();
				if (liveStream) {
					stream.channel = owner.getChannel();
					stream.streamNo = (byte) owner.streamNo;
					stream.sendAudio = (byte) (owner.node.hasAudioIn() ? 1 : 0);
				} else {
					// 录像回放
					ret = AVAPIs.avClientStart2(owner.node.sessionId,
							owner.node.getUser(), owner.node.getPass(), 10,
							new int[1], replayIndex, new int[] { 1 });
					// A failed replay client start is reported, the replay listener gets 0, and
					// the thread ends without starting audio.
					if (isError(ret)) {
						// 向上层上报连接错误信息
						owner.node.manager.reportError(owner.node,
								NetDevManager.getCallerMethodName(), ret);
						logError(
								"NetDevManager",
								ret,
								"avClientStart2: [%s], sid[%d],  user[%s], pass[%s], replay avindex:%d",
								owner.node.getDevID(), owner.node.sessionId,
								owner.node.getUser(), "******",
								replayIndex);
						if (owner.replayListener != null) {
							owner.replayListener.onReplayFinished(0);
						}
						return;
					}
					// The replay uses its own AV client, so control messages for it go out on this
					// handle.
					owner.avHandle = ret;
					owner.paused = false;
					owner.seekBase = 0;
					// ReplayMsgRunnable runs while the channel is running.
					owner.running = true;
					new Thread(new ReplayMsgRunnable(owner), String.format(
							"ReplayMsgRunnable(id=%s, ch=%d)",
							owner.node.getDevID(), owner.getChannel()))
							.start();
				}
				// Set before the audio thread starts, because that thread's loop runs only while
				// this flag is true.
				owner.running = true;
				// 开启音频处理工作线程
				new Thread(
						new AudioRunnable(owner, liveStream),
						String.format("AudioRunnable(id=%s, ch=%d)",
								owner.node.getDevID(), owner.getChannel()))
						.start();
				// Time of the last frame, used for the 20 s no-data limit.
				curTime = System.currentTimeMillis();
				lastCodecId = 0;
				lastTimeStamp = 0;
				grabFrame = true;
				// 会话被远端关闭时不再发送停止命令
				quitNormally = true;
				while (!Thread.currentThread().isInterrupted() && owner.running) {
					ret = AVAPIs.avRecvFrameData2(owner.avHandle, frameData,
							VIDEO_BUF_SIZE, outBufSize, outFrmSize,
							frameInfoBuff, FRAME_INFO_SIZE, outFrmInfoSize,
							outFrmIndex);
					if (ret < 0) {
						switch (ret) {
						// No frame yet: poll every 5 ms; after 20 s without data the stream ends,
						// unless replay is paused, in which case the timer restarts.
						case -20012:
							if (System.currentTimeMillis() - curTime > 20000L) {
								// 录像回放暂停不用超时
								if (owner.paused) {
									curTime = System.currentTimeMillis();
									continue;
								}
								logError("NetDevManager", 0,
										"VideoRunnable().avRecvFrameData2(), devID=%s, ch=%d, 超时没数据",
										owner.node.getDevID(), owner.getChannel());
								break;
							}
							if (!sleepQuietly(5)) {
								// 线程中断直接退出
								break;
							}
							continue;
						case -20014:
							logInfo("NetDevManager",
									"VideoRunnable().avRecvFrameData2() AV_ER_LOSED_THIS_FRAME, devID=%s, ch=%d",
									owner.node.getDevID(), owner.getChannel());
							continue;
						case -20013:
							logInfo("NetDevManager",
									"VideoRunnable().avRecvFrameData2() AV_ER_INCOMPLETE_FRAME, devID=%s, ch=%d",
									owner.node.getDevID(), owner.getChannel());
							continue;
						// The session is gone: the loop ends without sending a stop request.
						case -20015:
						case -20016:
						case -20010:
							logError(
									"NetDevManager",
									ret,
									"VideoRunnable().avRecvFrameData2() exit, devID=%s, ch=%d",
									owner.node.getDevID(), owner.getChannel());
							quitNormally = false;
							break;
						// Other errors, such as a frame larger than the buffer, skip the frame and
						// continue.
						default:
							logInfo(
									"NetDevManager",
									"VideoRunnable().avRecvFrameData2() = %d, devID=%s, ch=%d, org size=%d > %d",
									ret, owner.node.getDevID(),
									owner.getChannel(), outBufSize[0], VIDEO_BUF_SIZE);
							continue;
						}
						break;
					}
					// Each frame restarts the no-data timer and counts as a heartbeat answer for
					// the node.
					curTime = System.currentTimeMillis();
					owner.node.resetHeartbeat();
					frameInfo = fromBuffer(frameInfoBuff, FrameInfo.class);
					// 码流统计
					owner.bytesReceived += ret;
					// The byte count above includes frames for other channels and frames dropped
					// below.
					if (frameInfo.cam_index != owner.getChannel()) {
						continue;
					}
					if (owner.frameListener == null) {
						continue;
					}
					// 回放定位后, 丢弃定位点之前的帧
					if (!liveStream && owner.seekBase > 0) {
						// After a seek, frames are dropped until one is at or past the target and
						// at least 30 away from the last delivered utctime: e.g. last 1000, target
						// 2000, frame 1001 is dropped and frame 2000 is taken.
						if (Math.abs(frameInfo.utctime - lastTimeStamp) >= 30
								&& frameInfo.utctime >= owner.seekBase) {
							owner.seekBase = 0;
							grabFrame = true;
						} else {
							continue;
						}
					}
					lastTimeStamp = frameInfo.utctime;
					// 编码改变立即更新
					if (lastCodecId != frameInfo.codec_id) {
						// Only H.264 and H.265 announce parameters, but any codec change makes the
						// thread wait for a key frame again.
						lastCodecId = frameInfo.codec_id;
						if (lastCodecId == ENUM_CODECID.MEDIA_CODEC_VIDEO_H264) {
							owner.frameListener.onVideoParams(AVPlaySDK.QF_CODEC_H264_HI, 0, 0, 0, 0);
						} else if (lastCodecId == ENUM_CODECID.MEDIA_CODEC_VIDEO_HEVC) {
							owner.frameListener.onVideoParams(AVPlaySDK.QF_CODEC_H265, 0, 0, 0, 0);
						}
						grabFrame = true;
					}
					// 等待关键帧
					if (grabFrame) {
						// After a start, seek or codec change, frames are dropped until an I-frame
						// arrives.
						if (frameInfo.flags != ENUM_FRAMEFLAG.IPC_FRAME_FLAG_IFRAME) {
							logInfo(
									"NetDevManager",
									"VideoRunnable().avRecvFrameData2() = %d, devID=%s, ch=%d, org size=%d, not IPC_FRAME_FLAG_IFRAME",
									ret, owner.node.getDevID(),
									owner.getChannel(), outBufSize[0]);
							continue;
						}
						grabFrame = false;
					}
					long timestamp = toUnsigned(frameInfo.timestamp);
					// Replay timestamps put utctime in the high 32 bits and the frame timestamp in
					// the low 32, e.g. utctime 1 and timestamp 5 give 4294967301.
					if (!liveStream) {
						timestamp = toUnsigned(frameInfo.utctime) << 32
								| toUnsigned(frameInfo.timestamp);
					}
					// flags passes 1 for I-frames and 0 otherwise; frameData is overwritten by the
					// next receive.
					owner.frameListener.onFrame(frameData, ret, 0,
							(frameInfo.flags == ENUM_FRAMEFLAG.IPC_FRAME_FLAG_IFRAME ? 1 : 0), timestamp);
				}
				// Clearing running stops the audio thread and, for replay, the replay message
				// thread.
				owner.running = false;

				if (liveStream) {
					// 关闭设备端视频推流
					if (quitNormally) {
						// The stop request and buffer clean are sent only when the session is
						// still alive.
						owner.sendCtrlMsg(767, toBuffer(stream));
						AVAPIs.avClientCleanBuf(owner.avHandle);
					}
					// The handle is cleared last, so waitStop returns only after cleanup; clearing
					// talking also ends TalkRunnable.
					owner.avHandle = -1;
					if (owner.talking) {
						owner.talking = false;
					}
				} else {
					if (quitNormally) {
						SMsgAVIoctrlPlayRecord req = new SMsgAVIoctrlPlayRecord();
						req.channel = owner.getChannel();
						req.command = ENUM_PLAYCONTROL.AVIOCTRL_RECORD_PLAY_STOP;
						// The replay stop goes through the node's own AV client, not the replay
						// client.
						owner.node.sendIOMsg(794, toBuffer(req));
					}
					// The replay client is stopped unless it is the node's own client.
					if (owner.avHandle != -1 && owner.avHandle != owner.node.avHandle) {
						AVAPIs.avClientStop(owner.avHandle);
					}
					owner.avHandle = -1;
				}
				// Stops issued through closeAVStream or replayStop clear this listener first, so
				// only streams that end on their own report here.
				if (owner.replayListener != null) {
					owner.replayListener.onReplayFinished(liveStream ? 0 : 1);
				}
				logInfo("NetDevManager",
						"VideoRunnable() exit, devID=%s, ch=%d, liveStream:%s",
						owner.node.getDevID(), owner.getChannel(),
						String.valueOf(liveStream));
			}
		}

		// 音频处理线程
		private static class AudioRunnable implements Runnable {
			private AvChannel owner;
			private boolean liveStream;

			public AudioRunnable(AvChannel owner, boolean liveStream) {
				this.owner = owner;
				this.liveStream = liveStream;
			}

			@Override
			public void run() {
				// Runs only while the owner's running flag is set, so it ends with the video
				// thread.
				final int AUDIO_BUF_SIZE = 20 * 1024;
				final int FRAME_INFO_SIZE = 24;

				byte[] frameInfoBuff = new byte[FRAME_INFO_SIZE];
				byte[] frameData = new byte[AUDIO_BUF_SIZE];
				int[] frmNo = new int[1];
				int ret;
				int lastCodecID;
				FrameInfo frameInfo;

				lastCodecID = 0;
				while (!Thread.currentThread().isInterrupted() && owner.running) {
					ret = AVAPIs.avRecvAudioData(owner.avHandle, frameData,
							AUDIO_BUF_SIZE, frameInfoBuff, FRAME_INFO_SIZE,
							frmNo);
					if (ret < 0) {
						switch (ret) {
						case -20012:
							// Audio has no no-data limit of its own; the video thread decides when
							// the stream ends.
							if (!sleepQuietly(5)) {
								// 线程中断直接退出
								break;
							}
							continue;
						// The session is gone, so the thread ends.
						case -20015:
						case -20016:
						case -20010:
							logError(
									"NetDevManager",
									ret,
									"AudioRunnable().avRecvAudioData() exit, devID=%s, ch=%d",
									owner.node.getDevID(), owner.getChannel());
							break;
						case -20014:
							logInfo("NetDevManager",
									"AudioRunnable().avRecvAudioData() AV_ER_LOSED_THIS_FRAME, devID=%s, ch=%d",
									owner.node.getDevID(), owner.getChannel());
							continue;
						case -20013:
							logInfo("NetDevManager",
									"AudioRunnable().avRecvAudioData() AV_ER_INCOMPLETE_FRAME, devID=%s, ch=%d",
									owner.node.getDevID(), owner.getChannel());
							continue;
						default:
							logInfo(
									"NetDevManager",
									"AudioRunnable().avRecvAudioData() = %d, devID=%s, ch=%d, org size= > %d",
									ret, owner.node.getDevID(),
									owner.getChannel(), AUDIO_BUF_SIZE);
							continue;
						}
						break;
					}

					// Frames for other channels, and all frames while no listener is set, are
					// counted and then skipped.
					frameInfo = fromBuffer(frameInfoBuff, FrameInfo.class);
					owner.bytesReceived += ret;
					if (frameInfo.cam_index != owner.getChannel()) {
						continue;
					}
					if (owner.frameListener == null) {
						continue;
					}

					// 编码改变时上报音频参数
					if (lastCodecID != frameInfo.codec_id) {
						int codec;
						int samplesPerSecond;
						int bitsPerSample;
						int channels;

						// Parameters are announced only when the codec changes; an unknown codec
						// is reported as 0.
						lastCodecID = frameInfo.codec_id;
						switch (lastCodecID) {
						case ENUM_CODECID.MEDIA_CODEC_AUDIO_PCM:
							codec = AVPlaySDK.QF_CODEC_PCM;
							break;
						case ENUM_CODECID.MEDIA_CODEC_AUDIO_G726:
							codec = AVPlaySDK.QF_CODEC_G726;
							break;
						case ENUM_CODECID.MEDIA_CODEC_AUDIO_AAC:
							codec = AVPlaySDK.QF_CODEC_AAC;
							break;
						case ENUM_CODECID.MEDIA_CODEC_AUDIO_G711U:
							codec = AVPlaySDK.QF_CODEC_G711U;
							break;
						case ENUM_CODECID.MEDIA_CODEC_AUDIO_G711A:
							codec = AVPlaySDK.QF_CODEC_G711A;
							break;
						default:
							codec = 0;
							break;
						}

						// Bit 0 selects stereo and bit 1 selects 16-bit samples, e.g. flags 3
						// gives 2 channels and 16 bits; the rest of the flags select the sample
						// rate.
						channels = (1 == (frameInfo.flags & 0x01)) ? 2 : 1;
						bitsPerSample = (1 == ((frameInfo.flags >> 1) & 0x01))
								? 16
								: 8;
						// Sample-rate values not listed fall back to 8000.
						switch (frameInfo.flags >> 2) {
						case ENUM_AUDIO_SAMPLERATE.AUDIO_SAMPLE_16K:
							samplesPerSecond = 16000;
							break;
						case ENUM_AUDIO_SAMPLERATE.AUDIO_SAMPLE_24K:
							samplesPerSecond = 24000;
							break;
						case ENUM_AUDIO_SAMPLERATE.AUDIO_SAMPLE_32K:
							samplesPerSecond = 32000;
							break;
						case ENUM_AUDIO_SAMPLERATE.AUDIO_SAMPLE_44K:
							samplesPerSecond = 44100;
							break;
						case ENUM_AUDIO_SAMPLERATE.AUDIO_SAMPLE_48K:
							samplesPerSecond = 48000;
							break;
						default:
							samplesPerSecond = 8000;
							break;
						}
						// Audio parameters reuse onVideoParams with a video codec of 0.
						owner.frameListener.onVideoParams(0, codec,
								samplesPerSecond, channels,
								bitsPerSample);
					}
					long timestamp = toUnsigned(frameInfo.timestamp);
					// Replay audio timestamps combine the two fields in the same way as video.
					if (!liveStream) {
						timestamp = toUnsigned(frameInfo.timestamp)
								| (toUnsigned(frameInfo.utctime) << 32);
					}
					owner.frameListener.onFrame(frameData, ret, 1, 0,
							timestamp);
				}
				logInfo("NetDevManager", "AudioRunnable() exit, devID=%s, ch=%d",
						owner.node.getDevID(), owner.getChannel());
			}
		}

		// 回放消息处理线程
		public static class ReplayMsgRunnable implements Runnable {
			private AvChannel owner;

			public ReplayMsgRunnable(AvChannel owner) {
				this.owner = owner;
			}

			@Override
			public void run() {
				final int MAX_MSG_LEN = 2048;
				final int MSG_TIMEOUT = 300;
				int[] msgCodes = new int[1];
				byte[] msgBuff = new byte[MAX_MSG_LEN];

				int msgLen;
				boolean keepRunning = true;
				// This replay's AV client: the channel takes the next replay's handle once this
				// one has stopped, and that replay is left to its own threads.
				final int avHandle = owner.avHandle;
				// Receives only on this replay's own client and stops once the channel has moved
				// to another handle or the replay stops running.
				while (keepRunning && !Thread.currentThread().isInterrupted()
						&& owner.running && owner.avHandle == avHandle) {
					msgLen = AVAPIs.avRecvIOCtrl(avHandle, msgCodes,
							msgBuff, MAX_MSG_LEN, MSG_TIMEOUT);
					if (msgLen < 0) {
						switch (msgLen) {
						case -20010:
						case -20015:
						case -20016:
							logError("NetDevManager", msgLen,
									"ReplayMsgRunnable() exit, devID=%s, ch=%d",
									owner.node.getDevID(), owner.getChannel());
							keepRunning = false;
							break;
						}
						continue;
					}
					// Only replay control replies (795) are handled; anything else is logged.
					if (msgCodes[0] != 795) {
						logInfo(
								"NetDevManager",
								"ReplayMsgRunnable.avRecvIOCtrl(unknow msgcode=%d) = %d, devID=%s, ch=%d",
								msgCodes[0], msgLen, owner.node.getDevID(),
								owner.getChannel());
						continue;
					}
					SMsgAVIoctrlPlayRecordResp resp = fromBuffer(msgBuff,
							SMsgAVIoctrlPlayRecordResp.class);
					if (resp == null) {
						Log.e("NetDevManager", "run: resp is empty");
						continue;
					}
					// Only the end-of-recording reply acts; other commands are logged and ignored.
					if (resp.command != ENUM_PLAYCONTROL.AVIOCTRL_RECORD_PLAY_END) {
						logInfo(
								"NetDevManager",
								"AVIOCTRL_RECORD_PLAY_START devid=%s, ch=%d, unknow msgcode: %d ",
								owner.node.getDevID(), owner.getChannel(),
								resp.command);
						continue;
					}
					// 回放结束
					if (owner.replayListener != null) {
						// The listener is cleared after this call, so VideoRunnable's exit does
						// not report the end a second time.
						owner.replayListener.onReplayFinished(1);
						owner.replayListener = null;
					}
					keepRunning = false;
				}
				// running is cleared only while the channel still uses this replay's client, so a
				// newer replay is left running; clearing it ends the video thread.
				if (owner.avHandle == avHandle) {
					owner.running = false;
				}
				logInfo("NetDevManager",
						"ReplayMsgRunnable() exit, devID=%s, ch=%d",
						owner.node.getDevID(), owner.getChannel());
			}
		}

		// 对讲线程
		private static class TalkRunnable implements Runnable {
			private AvChannel owner;

			public TalkRunnable(AvChannel owner) {
				this.owner = owner;
			}

			@Override
			public void run() {
				final int MAX_MSG_LEN = 2048;
				final int MSG_TIMEOUT = 300;
				int[] msgCodes = new int[1];
				byte[] msgBuff = new byte[MAX_MSG_LEN];
				int ioPort;
				int msgLen;
				boolean sessionOk;

				SMsgAVIoctrlSpeakerReq req = new SMsgAVIoctrlSpeakerReq();
				// 向 Handler 发送通知
				Intent intent = new Intent();
				// Posted before the talk request, so onTalkState(true) means the talk thread has
				// started, not that audio is flowing.
				NetDevManager.sendToHandler(301,
						owner.node.getDevID(), intent);

				// 请求对讲
				req.channel = IOTCAPIs.IOTC_Session_Get_Free_Channel(owner.node.sessionId);
				req.avChannel = (short) owner.channel;
				owner.sendCtrlMsg(848, toBuffer(req));
				// Set before the blocking avServStart3, so a stopTalk issued meanwhile is seen by
				// the loop below.
				owner.talking = true;
				ioPort = AVAPIs.avServStart3(owner.node.sessionId, "", "", 10,
						0, req.channel, new int[1]);
				// If the audio server fails to start, the thread only posts the stop notice and
				// exits.
				if (isError(ioPort)) {
					logError("NetDevManager", ioPort,
							"avServStart3() error, devID=%s, ch=%d",
							owner.node.getDevID(), owner.getChannel());
				} else {
					// From here sendAudio can send frames.
					owner.node.audioHandle = ioPort;
					sessionOk = true;
					// Talk also ends when the channel's stream stops, since owner.running is part
					// of the loop condition.
					while (sessionOk
							&& !Thread.currentThread().isInterrupted()
							&& owner.running && owner.talking) {
						msgLen = AVAPIs.avRecvIOCtrl(owner.node.audioHandle,
								msgCodes, msgBuff, MAX_MSG_LEN, MSG_TIMEOUT);
						if (msgLen < 0) {
							switch (msgLen) {
							case -20010:
							case -20015:
							case -20016:
								logError("NetDevManager", msgLen,
										"TalkRunnable() exit, devID=%s, ch=%d",
										owner.node.getDevID(),
										owner.getChannel());
								sessionOk = false;
								break;
							}
							continue;
						}
						// Messages on the audio link are logged but not acted on.
						logInfo("NetDevManager",
								"avRecvIOCtrl(unknow msgcode=%d) = %d, devID=%s, ch=%d",
								msgCodes[0], msgLen, owner.node.getDevID(),
								owner.getChannel());
					}
					owner.talking = false;
					// The stop request (849) is sent only when the session did not fail; the audio
					// server is closed either way.
					if (sessionOk) {
						// 主动结束对讲
						owner.sendCtrlMsg(849, toBuffer(req));
					}
					// 关闭创建的服务
					if (owner.node.audioHandle != -1) {
						AVAPIs.avServStop(owner.node.audioHandle);
						owner.node.audioHandle = -1;
					}
				}
				// 通知对讲停止
				intent = new Intent();
				// Always posted, even when the audio server failed to start, so the listener sees
				// the end of every talk attempt.
				NetDevManager.sendToHandler(302,
						owner.node.getDevID(), intent);
				logInfo("NetDevManager", "TalkRunnable() exit, devID=%s, ch=%d",
						owner.node.getDevID(), owner.getChannel());
			}

		}
	}

	/********************* FileUploader ****************************/
	static public class FileUploader {
		/**
		 * Stops the read and write loops; release sets it, and the upload thread sets it again
		 * when done.
		 */
		private boolean cancelled; // 任务是否取消
		/**
		 * True only after the device acknowledges the file.
		 */
		private boolean finished; // 任务是否完成
		private int progress;
		private int rdtHandle = -1;
		private String filePath = "";
		private String fileName = "";
		private DeviceNode device;
		private int rdtChannel;

		public FileUploader(DeviceNode device, int channel) {
			this.device = device;
			rdtChannel = channel;
		}

		public boolean isDone() {
			return this.finished;
		}

		public int getProgress() {
			return this.progress;
		}

		public void upload(String filePath, String fileName) {
			// Any earlier transfer is aborted first; the new thread resets cancelled, finished and
			// progress.
			release();
			this.filePath = filePath;
			this.fileName = fileName;
			new Thread(new UploadRunnable(this)).start();
		}

		public void release() {
			cancelled = true;
			progress = 0;
			if (rdtHandle != -1) {
				// The field is reset before the abort and destroy calls, and the session channel
				// is switched off afterwards.
				final int handle = rdtHandle;
				rdtHandle = -1;
				RDTAPIs.RDT_Abort(handle);
				RDTAPIs.RDT_Destroy(handle);
				IOTCAPIs.IOTC_Session_Channel_OFF(device.sessionId, rdtChannel);
			}
		}

		// 阻塞写入
		private int writeBlock(byte[] buffer, int size) {
			final int MSG_SIZE = 1280; // RDT单次写入的长度
			byte[] msgBuff = new byte[MSG_SIZE];
			int remaining;
			int msgSize;
			int ret;

			// Rejects empty, null and blocks larger than 65535 bytes.
			if (0 == size || buffer == null || size > 65535) {
				return -1;
			}
			remaining = size;
			while (remaining > 0 && !cancelled) {
				// Writes in chunks of at most 1280 bytes, e.g. 3000 bytes go out as 1280, 1280 and
				// 440.
				msgSize = (remaining > MSG_SIZE) ? MSG_SIZE : remaining;
				System.arraycopy(buffer, size - remaining, msgBuff, 0, msgSize);
				ret = RDTAPIs.RDT_Write(rdtHandle, msgBuff, msgSize);
				if (ret > 0) { // 当前写入
					// A partial write only moves the offset by the bytes accepted.
					remaining -= ret;
					continue;
				}
				// -10017 leads to a retry after 10 ms; an interrupt during that wait ends the
				// write with -1.
				if (ret == -10017) {
					if (!sleepQuietly(10)) {
						// 线程中断直接退出
						return -1;
					}
					continue;
				}
				logError("NetDevManager", ret, "RDT_Write()error, devID=%s,  rdtch=%d, mRdtHandle=%d",
						device.getDevID(), rdtChannel, rdtHandle);
				// The listed errors are reported as -2; any other error code is returned as it is.
				switch (ret) {
				case -10016:
				case -10011:
				case -10010:
				case -10006:
				case -23:
				case -22:
					return -2;
				default:
					return ret;
				}
			}
			RDTAPIs.RDT_Flush(rdtHandle);
			// 返回发送值
			return size;
		}

		private int readBlock(byte[] buffer, int size) {
			final int MSG_SIZE = 1280;
			int msgSize;
			byte[] msgBuff = new byte[MSG_SIZE];
			int ret = 0;
			int remaining;
			remaining = size;
			while (remaining > 0 && !cancelled) {
				msgSize = (remaining > MSG_SIZE) ? MSG_SIZE : remaining;
				// Each chunk read waits up to 10 s.
				ret = RDTAPIs.RDT_Read(rdtHandle, msgBuff, msgSize, 10 * 1000);
				if (ret > 0) {
					System.arraycopy(msgBuff, 0, buffer, size - remaining, ret);
					remaining -= ret;
					continue;
				}
				// Errors other than 0 and -10007 are returned as they are.
				if (ret != 0 && ret != -10007) {
					return ret;
				}
				St_SInfo info = new St_SInfo();
				// A dead session is reported as -23.
				if (IOTCAPIs.IOTC_Session_Check(device.sessionId, info) < 0) {
					return -23;
				}
				if (ret == 0 && !sleepQuietly(10)) {
					// 线程中断直接退出
					return -1;
				}
				// A timeout or empty read ends the call with 0 or -10007 instead of retrying.
				return ret;
			}
			// Returns size on a full read, otherwise the last result.
			return (remaining != 0) ? ret : size;
		}

		/********************* RUNNABLE ****************************/
		static private class UploadRunnable implements Runnable {
			private FileUploader uploader;

			public UploadRunnable(FileUploader uploader) {
				this.uploader = uploader;
			}

			@Override
			public void run() {
				File file;
				BufferedInputStream bufferedInputStream;
				// With retry set to 2 the loop below makes a single RDT_Create attempt.
				int retry = 2;
				int ret;
				byte[] infoBuffer;

				StransferFileInfo fileInfo = new StransferFileInfo();
				fileInfo.setFileName(uploader.fileName);
				uploader.finished = false;
				uploader.cancelled = false;
				uploader.progress = 0;

				// The session channel is switched on before RDT_Create and off again when creation
				// fails.
				IOTCAPIs.IOTC_Session_Channel_ON(uploader.device.sessionId,
						uploader.rdtChannel);
				for (int i = 1; i < retry; i++) {
					ret = RDTAPIs.RDT_Create(uploader.device.sessionId, 10000,
							uploader.rdtChannel);
					if (ret >= 0) {
						uploader.rdtHandle = ret;
						break;
					}
					IOTCAPIs.IOTC_Session_Channel_OFF(uploader.device.sessionId,
							uploader.rdtChannel);
					logError("NetDevManager", ret, "RDT_Create()error, devID=%s, try=%d", uploader.device.getDevID(), i);
				}
				// rdtHandle is still -1 when creation failed, so the upload ends marked cancelled.
				if (uploader.rdtHandle < 0) {
					uploader.cancelled = true;
					return;
				}

				// 文件流
				logInfo("NetDevManager", "UploadRunnable() begin, devID=%s, filename=%s", uploader.device.getDevID(), uploader.filePath);
				// do-while(false) lets each failure break straight to the final log line.
				do {
					try {
						file = new File(uploader.filePath);
						bufferedInputStream = new BufferedInputStream(
								new FileInputStream(file));
						// The file size goes into the info block, which is sent ahead of the data.
						long fileSize = file.length();
						fileInfo.fileSize = fileSize;
						infoBuffer = toBuffer(fileInfo);
						// 发送文件信息到Device
						if (infoBuffer == null || infoBuffer.length == 0) {
							break;
						}
						// A failed header write ends the upload before any file data is sent.
						if (uploader.writeBlock(infoBuffer, infoBuffer.length) < 0) {
							break;
						}
						// 文件发送中...
						byte[] byteBuffer = new byte[5 * 1024];
						// Reads in 5 KB pieces, well under writeBlock's 65535 limit; a zero-length
						// file skips the loop, so there is no division by zero.
						long remainSize = fileSize;
						while (remainSize > 0) {
							int readCount = bufferedInputStream.read(byteBuffer, 0,
									5 * 1024);
							if (readCount == -1) {
								break;
							}
							remainSize -= readCount;
							ret = uploader.writeBlock(byteBuffer, readCount);
							if (ret != readCount) {
								break;
							}
							// Progress is the share of bytes read, e.g. 5120 of a 12288-byte file
							// gives 41.
							uploader.progress = (int) ((fileSize - remainSize)
									* 100 / fileSize);
						}
					} catch (Exception e) {
						Log.e("NetDevManager", "Exception: " + e.getMessage());
						break;
					}
					// 接收设备的回应
					if (uploader.readBlock(infoBuffer, infoBuffer.length) == infoBuffer.length) {
						// The device's reply has the same size as the info block; transferFlag 1
						// marks the file as accepted.
						fileInfo = fromBuffer(infoBuffer, StransferFileInfo.class);
						if (1 == fileInfo.transferFlag) {
							uploader.progress = 100;
							uploader.finished = true;
						}
					}
				} while (false);

				logInfo("NetDevManager",
						"UploadRunnable() exit, devID=%s, done=%b, progress=%d",
						uploader.device.getDevID(), uploader.finished,
						uploader.progress);
				// Marks the uploader idle, so later read or write loops do not run.
				uploader.cancelled = true;
			}
		}
	}

	/*************** 数据结构定义 **********************/
	/**
	 * 命令对象
	 */
	static public class DevCommand {
		/**
		 * Operation code; processCommand decides what arg1 and arg2 mean for it, and type + 4096
		 * is the matching stop that enqueueCommand pairs with it.
		 */
		public int type;
		public Object arg1;
		public Object arg2;

		public DevCommand(int type) {
			this.type = type;
			this.arg1 = null;
			this.arg2 = null;
		}

		public DevCommand(int type, Object arg1) {
			this.type = type;
			this.arg1 = arg1;
			this.arg2 = null;
		}

		public DevCommand(int type, Object arg1, Object arg2) {
			this.type = type;
			this.arg1 = arg1;
			this.arg2 = arg2;
		}
	}

	/**
	 * 工作线程 管理所有设备通信
	 */
	private class WorkRunnable implements Runnable {
		private NetDevManager manager;

		public WorkRunnable(NetDevManager manager) {
			this.manager = manager;
		}

		@Override
		public void run() {
			// A cached pool, because each MsgRunnable keeps its thread for the whole session.
			ExecutorService pool = Executors.newCachedThreadPool();
			DeviceNode node;
			boolean interrupted;
			Map.Entry<String, DeviceNode> entry;
			Iterator<Map.Entry<String, DeviceNode>> it;

			interrupted = false;
			while (!interrupted) {
				// The scan holds the read lock, so inserts and removals wait until it finishes.
				manager.lock.readLock().lock();
				it = manager.nodes.entrySet().iterator();
				while (it != null && it.hasNext()) {
					if (interrupted = Thread.currentThread().isInterrupted()) {
						break;
					}
					entry = it.next();
					if (entry == null) {
						break;
					}
					node = entry.getValue();
					// The MsgRunnable constructor sets connecting on this thread, so the next scan
					// does not start a second connect or a CmdRunnable.
					if (node.needsReconnect()) {
						pool.execute(new DeviceNode.MsgRunnable(node));
						continue;
					}
					if (node.needsHeartbeat()) {
						node.enqueueCommand(new DevCommand(7));
					}
					// At most one CmdRunnable per node, because its constructor sets connecting
					// before it is queued.
					if (!node.isConnecting() && node.hasPendingCommands()) {
						pool.execute(new CmdRunnable(node));
					}
				}
				manager.lock.readLock().unlock();
				try {
					// Waits up to 2 s, or until enqueueCommand notifies.
					synchronized (eventLock) {
						eventLock.wait(2000);
					}
				} catch (InterruptedException e) {
					// An interrupt during the wait ends the loop; pool.shutdown then lets tasks
					// already started finish.
					break;
				}
			}
			pool.shutdown();
			logInfo("NetDevManager", "WorkRunnable() exit");
		}

		private class CmdRunnable implements Runnable {
			private DeviceNode node;

			CmdRunnable(DeviceNode node) {
				this.node = node;
				// Set on the work thread before queueing, so the next scan does not start a second
				// CmdRunnable for this node.
				node.setConnecting(true);
			}

			@Override
			public void run() {
				Thread.currentThread().setName(
						String.format("CmdRunnable(id = %s)", node.getDevID()));
				// Drains the queue one command at a time; commands that block, such as stops and
				// relogin, hold up the rest for this node.
				while (node.hasPendingCommands()
						&& !Thread.currentThread().isInterrupted()) {
					node.processCommand();
				}
				// Cleared only when the queue is empty, which also lets heartbeats resume.
				node.setConnecting(false);
			}
		}
	}

}
