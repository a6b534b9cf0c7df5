/*
 * Connects a Flutter app to several Bluetooth device SDKs and turns their callbacks into plain
 * maps that Dart can read. The deviceName sent with startSearch picks the path: "PULMO" names use
 * one of two spirometry SDKs, "RT10" uses the trainer SDK, and "SpO2" names use one of two
 * oximeter SDKs. A scan callback matches the name prefix, stops scanning and connects. Connect
 * callbacks report {hasData, connect} through "deviceState", and some paths rescan after three
 * seconds. Data callbacks answer through MethodChannel.invokeMethod, or through the event sink
 * when a listener is attached. Most callbacks post to one handler, so the shared maps, lists and
 * flags are touched on a single looper.
 */
package com.example.valberia_ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.valberia.rt.code.base.ValberiaRTSdk;
import com.valberia.rt.code.bean.CaseData;
import com.valberia.rt.code.bean.RealtimeResultData;
import com.valberia.rt.code.bean.RealtimeWaveData;
import com.valberia.rt.code.bean.TrainParams;
import com.valberia.rt.code.bean.TrainResult;
import com.valberia.sp.code.bean.DeviceType;
import com.valberia.sp.code.bean.FVCData_B;
import com.valberia.sp.code.bean.FVCData_BEXP;
import com.valberia.sp.code.bean.FVCData_SP10;
import com.valberia.sp.code.bean.IdealPredictedValues;
import com.valberia.sp.code.bean.PredictedValues_B;
import com.valberia.sp.code.bean.PredictedValues_BEXP;
import com.valberia.sp.code.bean.ResultData;
import com.valberia.sp.code.bean.SdkConstants;
import com.valberia.sp.code.bean.UserParams;
import com.valberia.sp.code.bean.WaveData;
import com.valberia.sp.code.callback.BleScanCallback;
import com.valberia.sp.code.callback.ConnectCallback;
import com.valberia.sp.code.callback.OnOperateListener;
import com.valberia.sp.code.connect.ValberiaSdk;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cms50sbean.Spo2Result;

import cms50scallback.Cms50sConnectCallback;
import cms50scallback.ResultCallback;
import cms50scallback.RealtimeCallback;
import cms50scallback.SessionCallback;

import cms50ssdk.Cms50sSdk;

import device.BleScanner;

import app.device.data.MetricSession;
import app.device.data.DetailedSession;
import app.device.data.ProfileSession;
import app.device.data.WaveSession;
import app.device.data.ParamRecord;
import app.device.data.ParamSessionA;
import app.device.data.ParamSessionB;
import app.device.data.ParamSessionC;
import app.device.data.ParamSessionD;
import app.device.data.SessionRecord;
import app.device.data.WaveSample;

import callback.ConnectCallback2;
import callback.MeasureCallback;
import callback.ScanCallback2;

import spo2bean.DayStepData;
import spo2bean.EcgData;
import spo2bean.FiveMinStepData;
import spo2bean.PieceData;
import spo2bean.PointSpO2Data;
import spo2bean.DeviceKind;

import spo2callback.Spo2CommunicateCallback;
import spo2callback.Spo2ConnectCallback;
import spo2callback.Spo2RealtimeCallback;
import spo2callback.Spo2ScanCallback;

import spo2sdk.Spo2Sdk;

/**
 * The plugin is both the Flutter plugin and the method-call handler for the "valberia_ble"
 * channel. Every SDK field starts as null and is created lazily by startSearch, so Dart must call
 * startSearch before any call that uses a device.
 */
public class ValberiaBlePlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
  private final String TAG = "valberia_ble_android";
  private Context bleContext;
  private BluetoothDevice scanResult;
  /**
   * The handler is bound to the looper of the thread that builds the plugin, and SDK callbacks
   * post their work to it. Flutter expects invokeMethod and EventSink calls on the platform
   * thread, so this holds when the plugin is built on the main thread. The shared maps and flags
   * below also rely on these posted runnables running one at a time.
   */
  private final Handler handler = new Handler(Looper.myLooper());
  /**
   * Holds the name of the most recent method call and is set before any branch runs.
   * rtOnOperateListener reads it to decide whether an impedance or stop-train callback still
   * belongs to the call Dart made.
   */
  private String callMethod;
  private MethodChannel channel;
  private EventChannel eventChannel;
  /**
   * Set in onListen and cleared in onCancel. Each event send checks it for null first, so realtime
   * data that arrives while no Dart listener is attached is dropped.
   */
  private EventChannel.EventSink eventSinkData;
  /**
   * Holds the prefix from the last startSearch. Scan callbacks match advertised names with
   * startsWith against it, and most later calls route on its prefix ("PULMO", "PULMO90S", "RT10",
   * "SpO2", "SpO211" and so on).
   */
  private String deviceName;
  /**
   * These five SDK fields are null until startSearch creates the one it needs. A null field is how
   * the code knows it must build and scan again. stopSearchDevice, onDetachedFromEngine and some
   * disconnect callbacks set them back to null, and delayed rescans check for null before they
   * run.
   */
  private BleScanner sp90Sdk;
  private ValberiaRTSdk rtSdk;
  private ValberiaSdk sdk;
  private Spo2Sdk spO2Sdk;
  private Cms50sSdk cms50sSdk;
  /**
   * Replaced with a fresh map each time showResultData receives non-null data. That method returns
   * this field, so a null ResultData returns whatever the previous call left behind, or null
   * before any call.
   */
  HashMap<String, Object> resultDataMap = null;
  /**
   * The six oximeter maps are recreated by every "SpO2" startSearch, and each count map gets
   * DataCount 0. The spO2communicateCallback methods fill them while a transfer runs, and
   * onDataResultEnd or onDataResultEmpty assembles them into one reply.
   */
  Map<String, Object> spO2DataMap = new HashMap<>();
  Map<String, Object> pointDataMap = new HashMap<>();
  Map<String, Object> dayStepDataMap = new HashMap<>();
  Map<String, Object> fiveStepDataMap = new HashMap<>();
  Map<String, Object> ecgDataMap = new HashMap<>();
  Map<String, Object> continuousDataMap = new HashMap<>();
  /**
   * receiveData empties these lists before each oximeter transfer. Piece and ECG callbacks append
   * to them, and the lists are attached as DeviceData only when they are not empty.
   */
  ArrayList<Object> ecgDataList = new ArrayList<Object>();
  ArrayList<Object> continuousDataList =new ArrayList<>();
  ArrayList<Object> dayStepDataList =new ArrayList<Object>();
  ArrayList<Object> minuteStepDataList = new ArrayList<Object>();
  /**
   * A new map is made for each connection in the ValberiaSdk and BleScanner scan callbacks. The
   * listeners reuse it and overwrite its Dic and DataType keys on every reply. Several runnables
   * declare a local resultMap that hides this field inside their own scope.
   */
  HashMap<String, Object> resultMap = null;
  /**
   * Filled from the advertisement when a BleScanner device is matched, then read when connect
   * status 3 reports hasData to Dart.
   */
  private boolean sp90HasData = false;
  /**
   * startSearch sets it to true and cancelConnect sets it to false. Only connectCallBack reads it,
   * to decide whether a failed or dropped ValberiaSdk connection should schedule a rescan.
   */
  private boolean needReSearch = true;
  /**
   * Filled from the advertisement when a ValberiaSdk device is matched, then repeated as hasData
   * in the CONNECT_CONNECTED state.
   */
  private boolean lungHasData = false;
  /**
   * Makes getImpedanceLevel one-shot. The call clears it, and the first matching onImpedanceLevel
   * sets it, so later impedance callbacks send no second reply.
   */
  private boolean impedanceLevelSent = false;
  /// 扫描回调
  private final BleScanCallback bleScanCallback = new BleScanCallback() {
    @Override
    public void onScanError(int errorType) {
      switch (errorType) {
        case SdkConstants.SCAN_FAIL_BT_UNSUPPORT:
          Log.e(TAG, "this no bluetooth");
          break;
        case SdkConstants.SCAN_FAIL_BT_DISABLE:
          Log.e(TAG, "bluetooth not enable");
          break;
        default:
          break;
      }
    }

    @Override
    public void onScanResult(final BluetoothDevice device, int rssi, final byte[] scanRecord) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          // Any advertised name that begins with deviceName matches. For example, deviceName
          // "PULMO" accepts both "PULMO80A…" and other "PULMO…" names.
          if (device.getName().startsWith(deviceName)){
            // 读取厂商自定义数据
            String applicationString = "";
            if (scanRecord != null){
              // When there is no scan record or no 0xFF segment, applicationString stays empty.
              // determineNeedToConnectWithManufacturerDataString then returns false, so hasData is
              // reported as false.
              byte[] manufactorSpecific = getManufacturerSpecificData(scanRecord);
              if (manufactorSpecific != null){
                applicationString = new String(manufactorSpecific);
              }
            }
            // 根据厂商数据判断设备是否有新数据
            if (determineNeedToConnectWithManufacturerDataString(applicationString) == true){
              lungHasData = true;
              HashMap<String, Object> stateMap = new HashMap<>();
              stateMap.put("hasData",true);
              stateMap.put("connect",false);
              channel.invokeMethod("deviceState",stateMap);
              sdk.stopLeScan();
              Log.e(TAG, "this is already to connect" + device.getName());
              // A "PULMO80A" name is registered with defineBTPrefix under DeviceType.SP70BEXP
              // before connect, so the registration is in place before the connection starts.
              if (device.getName().contains("PULMO80A")){
                Log.e(TAG, "this is already to connect====" + "PULMO80A");
                sdk.defineBTPrefix(DeviceType.SP70BEXP, device.getName());
              }
              sdk.connect(device,connectCallBack);
              // The fresh resultMap and the listener are set right after connect. Connect and data
              // callbacks post to this same handler, so their runnables run only after this one
              // finishes, and resultMap exists by then.
              resultMap = new HashMap<>();
              sdk.setOnOperateListener(spOnOperateListener);
            } else {
              lungHasData = false;
              HashMap<String, Object> stateMap = new HashMap<>();
              stateMap.put("hasData",false);
              stateMap.put("connect",false);
              channel.invokeMethod("deviceState",stateMap);
              sdk.stopLeScan();
              Log.e(TAG, "this is already to connect");
              if (device.getName().contains("PULMO80A")){
                Log.e(TAG, "this is already to connect====" + "PULMO80A");
                sdk.defineBTPrefix(DeviceType.SP70BEXP, device.getName());
              }
              sdk.connect(device,connectCallBack);
              resultMap = new HashMap<>();
              sdk.setOnOperateListener(spOnOperateListener);
            }
          }

        }
      });
    }

    @Override
    public void onScanComplete() {
      handler.post(new Runnable() {
        @Override
        public void run() {
          Log.e(TAG,"search complete");
        }
      });
    }
  };
  /**
   * Connection states for ValberiaSdk. Failures and disconnects report {hasData:false,
   * connect:false} and may rescan after three seconds. A successful connect reports connect:true
   * with the hasData found in the advertisement.
   */
  private final ConnectCallback connectCallBack = new ConnectCallback() {
    @Override
    public void onConnectStatus(int status) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          Log.e(TAG,"ConnectStatus = " + status);
        }
      });
      switch (status) {
        // 连接失败（7、5依次穿透到6）
        case SdkConstants.CONNECT_DISCONNECT_EXCEPTION:
          handler.post(new Runnable() {
            @Override
            public void run() {
              Log.e(TAG,"CONNECT_DISCONNECT_NOTIFY_FAIL");
            }
          });
        case SdkConstants.CONNECT_DISCONNECT_SERVICE_UNFOUND:
          handler.post(new Runnable() {
            @Override
            public void run() {
              Log.e(TAG,"CONNECT_DISCONNECT_NOTIFY_FAIL");
            }
          });
        case SdkConstants.CONNECT_DISCONNECT_NOTIFY_FAIL:
          handler.post(new Runnable() {
            @Override
            public void run() {
              Log.e(TAG,"CONNECT_DISCONNECT_NOTIFY_FAIL");
              HashMap<String, Object> stateMap = new HashMap<>();
              stateMap.put("hasData",false);
              stateMap.put("connect",false);
              channel.invokeMethod("deviceState",stateMap);
              // The rescan is scheduled only while an SDK exists and rescanning is allowed. A
              // stopSearchDevice that sets sdk to null, or a cancelConnect that clears
              // needReSearch, stops the cycle.
              if (sdk != null && needReSearch == true){
                // The rescan is posted three seconds later, so the handler's looper stays free
                // meanwhile; it is dropped if cancelConnect or stopSearchDevice came in between.
                handler.postDelayed(new Runnable() {
                  @Override
                  public void run() {
                    if (sdk != null && needReSearch == true){
                      sdk.startLeScan(bleScanCallback, 0);
                    }
                  }
                }, 3000);
              }
            }
          });
          // This log runs right away on the callback's thread, so it can appear before the posted
          // state message.
          Log.e(TAG,"connect fail");
          break;
        // hasData repeats lungHasData from the scan that found this device, so Dart learns both
        // whether it is connected and whether a download is worth starting.
        case SdkConstants.CONNECT_CONNECTED:
          handler.post(new Runnable() {
            @Override
            public void run() {
              Log.e(TAG,"CONNECT_CONNECTED ");
              HashMap<String, Object> stateMap = new HashMap<>();
              stateMap.put("hasData",lungHasData);
              stateMap.put("connect",true);
              channel.invokeMethod("deviceState",stateMap);
            }
          });
          break;
        // A disconnect reports the idle state. stopSearchDevice calls sdk.disconnect() and then
        // sets sdk to null in the same call, so the posted sdk != null check fails and no rescan
        // follows a manual stop.
        case SdkConstants.CONNECT_DISCONNECTED:
          handler.post(new Runnable() {
            @Override
            public void run() {
              Log.e(TAG,"CONNECT_DISCONNECTED");
              HashMap<String, Object> stateMap = new HashMap<>();
              stateMap.put("hasData",false);
              stateMap.put("connect",false);
              channel.invokeMethod("deviceState",stateMap);
              if (sdk != null){
                if (needReSearch == false){
                  Log.e(TAG,"不需要重新搜索");
                } else {
                  // Uses the same three-second delay as the failure path, and the runnable checks
                  // both conditions again at the moment it fires.
                  handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                      if (sdk != null && needReSearch == true){
                        Log.e(TAG,"开始重新搜索");
                        sdk.startLeScan(bleScanCallback, 0);
                      }
                    }
                  }, 3000);
                }
              }
            }
          });
          break;


        default:
          break;

      }
    }


  };
  /**
   * 数据回调
   */
  private final OnOperateListener spOnOperateListener = new OnOperateListener() {
    @Override
    public void onFail(int operate, int errorCode) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          switch (operate) {

            case SdkConstants.OPERATE_SET_PARAMS:
              Log.e(TAG,"errorCode =OPERATE_SET_PARAMS " + errorCode);
              resultMap.put("Dic","SET PARAMS Fail");
              resultMap.put("DataType","dicError");
              channel.invokeMethod("setParamMethodOperator",resultMap);
              break;
            case SdkConstants.OPERATE_GET_DATA:
              Log.e(TAG,"errorCode =OPERATE_DELETE_DATA " + errorCode);
              resultMap.put("Dic","Receive Fail");
              resultMap.put("DataType","dicError");
              channel.invokeMethod("receiveData",resultMap);
              break;
            case SdkConstants.OPERATE_DELETE_DATA:
              Log.e(TAG,"errorCode =OPERATE_DELETE_DATA " + errorCode);
              resultMap.put("Dic","Delete Fail");
              resultMap.put("DataType","dicError");
              channel.invokeMethod("receiveData",resultMap);
              break;
            default:
              break;

          }
        }
      });

    }

    @Override
    public void onDataInformation(int percent) {

    }

    @Override
    public void onSuccess(final int operate,  ResultData data) {

      final ResultData resultData = data;
      handler.post(new Runnable() {
        @Override
        public void run() {
          switch (operate) {
            case SdkConstants.OPERATE_SET_PARAMS:
              Log.e(TAG,"set params success");
              resultMap.put("Dic","set params success");
              resultMap.put("DataType","dicOperateResult");
              channel.invokeMethod("setParamMethodOperator",resultMap);
              break;
            case SdkConstants.OPERATE_GET_DATA:
              if (resultData != null) {
                // showResultData turns the SDK bean into nested maps before the reply. deleteData
                // is sent only after invokeMethod has the data. A failed delete comes back through
                // onFail as a receiveData dicError.
                resultMap.put("Dic", showResultData(resultData));
                resultMap.put("DataType","dicData");
                channel.invokeMethod("receiveData",resultMap);
                // 接收完数据后删除设备中的数据
                sdk.deleteData();
              } else {
                Log.e(TAG,"设备没有返回数据");
              }
              break;
            case SdkConstants.OPERATE_DELETE_DATA:
              Log.e(TAG,"delete data success");
              break;
            default:
              break;

          }
        }
      });
    }
  };
  /**
   * The BleScanner scan listener, used when deviceName starts with "PULMO90S", and again by
   * rescans after a failed connection.
   */
  private final ScanCallback2 sp90BleScanCallback = new ScanCallback2() {
    @Override
    public void onScanResult(final ScanResult scanResult) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          // Takes the raw advertisement bytes from the platform ScanResult, then applies the same
          // manufacturer-data rule as the ValberiaSdk path.
          byte[] scanRecord = scanResult.getScanRecord().getBytes();
          Log.e(TAG, "manufactorSpecificString = " + "");
          if (scanResult.getDevice().getName().startsWith(deviceName)){
            String applicationString = "";
            if (scanRecord != null){
              byte[] manufactorSpecific = getManufacturerSpecificData(scanRecord);
              if (manufactorSpecific != null){
                applicationString = new String(manufactorSpecific);
              }
            }
            // 根据厂商数据判断设备是否有新数据
            if (determineNeedToConnectWithManufacturerDataString(applicationString) == true){
              HashMap<String, Object> stateMap = new HashMap<>();
              stateMap.put("hasData",true);
              stateMap.put("connect",false);
              channel.invokeMethod("deviceState",stateMap);
              sp90HasData = true;
            } else {
              sp90HasData = false;
            }
            // The scan is stopped before connect, and both the connect and measurement callbacks
            // are given in the same call. A new resultMap is made here for the replies of this
            // connection.
            sp90Sdk.stopScan();
            Log.e(TAG, "this is already to connect");
            sp90Sdk.connect(scanResult.getDevice(),sp90ConnectCallBack,sp90OnOperateListener);
            resultMap = new HashMap<>();
          }

        }
      });

    }

    // Scan errors and scan completion are ignored on this path.
    @Override
    public void onScanError(int errorType) {

    }

    @Override
    public void onScanComplete() {

    }
  };
  /**
   * Connection states for BleScanner, given as raw integers. Codes 5, 6 and 7 share the failure
   * path, 3 reports connected with sp90HasData, and 4 reports disconnected with no rescan. Other
   * codes are only logged.
   */
  private final ConnectCallback2 sp90ConnectCallBack = new ConnectCallback2() {
    @Override
    public void onConnectStatus(int status) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          Log.e(TAG,"ConnectStatus = " + status);
        }
      });
      switch (status) {
        // 连接失败
        case 5:
        case 6:
        case 7:
          handler.post(new Runnable() {
            @Override
            public void run() {
              HashMap<String, Object> stateMap = new HashMap<>();
              stateMap.put("hasData",false);
              stateMap.put("connect",false);
              channel.invokeMethod("deviceState",stateMap);
              // This rescan is not gated by needReSearch. It continues after each failure until
              // stopSearchDevice or onDetachedFromEngine sets sp90Sdk to null, which the delayed
              // runnable checks again.
              if (sp90Sdk != null){
                handler.postDelayed(new Runnable() {
                  @Override
                  public void run() {
                    if (sp90Sdk != null){
                      sp90Sdk.startScan(sp90BleScanCallback, 0);
                    }
                  }
                }, 3000);
              }
            }
          });
          Log.e(TAG,"connect fail");
          break;
        case 3:
          handler.post(new Runnable() {
            @Override
            public void run() {
              HashMap<String, Object> stateMap = new HashMap<>();
              stateMap.put("hasData",sp90HasData);
              stateMap.put("connect",true);
              channel.invokeMethod("deviceState",stateMap);
            }
          });
          break;
        case 4:
          handler.post(new Runnable() {
            @Override
            public void run() {
              HashMap<String, Object> stateMap = new HashMap<>();
              stateMap.put("hasData",false);
              stateMap.put("connect",false);
              channel.invokeMethod("deviceState",stateMap);
            }
          });
          break;


        default:
          break;

      }
    }


  };
  /**
   * 数据回调
   */
  private final MeasureCallback sp90OnOperateListener = new MeasureCallback() {
    @Override
    public void onFail(int operate, int errorCode) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          resultMap.put("Dic","Receive Fail");
          resultMap.put("DataType","dicError");
          channel.invokeMethod("error",resultMap);
        }
      });
    }

    @Override
    public void onRealtimeWave(WaveSample waveSample) {
      final WaveSample waveData = waveSample;
      handler.post(new Runnable() {
        @Override
        public void run() {
          HashMap<String, Object> waveMap = new HashMap<>();
          waveMap.put("Time",waveData.getTime());
          waveMap.put("FlowRate",waveData.getSpeed());
          waveMap.put("Capacity",waveData.getCapacity());
          HashMap<String, Object> resultMap = new HashMap<>();
          resultMap.put("Dic",waveMap);
          resultMap.put("DataType","dicRealtimeWave");
          if (eventSinkData != null) {
            eventSinkData.success(resultMap);
          }
        }
      });
    }

    @Override
    public void onRealtimeResult(final ParamRecord realtimeBaseData) {
      final ParamRecord baseData = realtimeBaseData;
      handler.post(new Runnable() {
        @Override
        public void run() {
          HashMap<String, Object> resultMap = new HashMap<>();
          HashMap<String, Object> realTimap = new HashMap<>();
          realTimap.put("startIndex",realtimeBaseData.getWidth());
          realTimap.put("endIndex",realtimeBaseData.getHeight());
          // An A record carries the long expiratory and inspiratory set, from FVC through
          // MTC50-25, read from getDetail(). The keys match the DetailedSession branch of
          // onOneHistoryResult, so realtime and history use the same names.
          if (baseData instanceof ParamSessionA){
            realTimap.put("FVC", ((ParamSessionA) baseData).getDetail().getFvc());
            realTimap.put("FEV0.5", ((ParamSessionA) baseData).getDetail().getFev05());
            realTimap.put("FEV0.55",((ParamSessionA) baseData).getDetail().getFev055());
            realTimap.put("FEV0.6",((ParamSessionA) baseData).getDetail().getFev06());
            realTimap.put("FEV0.65",((ParamSessionA) baseData).getDetail().getFev065());
            realTimap.put("FEV0.7",((ParamSessionA) baseData).getDetail().getFev07());
            realTimap.put("FEV0.75",((ParamSessionA) baseData).getDetail().getFev075());
            realTimap.put("FEV0.8",((ParamSessionA) baseData).getDetail().getFev08());
            realTimap.put("FEV0.85",((ParamSessionA) baseData).getDetail().getFev085());
            realTimap.put("FEV0.9",((ParamSessionA) baseData).getDetail().getFev09());
            realTimap.put("FEV0.95",((ParamSessionA) baseData).getDetail().getFev095());
            realTimap.put("FEV1",((ParamSessionA) baseData).getDetail().getFev1());
            realTimap.put("FEV2",((ParamSessionA) baseData).getDetail().getFev2());
            realTimap.put("FEV3",((ParamSessionA) baseData).getDetail().getFev3());
            realTimap.put("FEV4",((ParamSessionA) baseData).getDetail().getFev4());
            realTimap.put("FEV5",((ParamSessionA) baseData).getDetail().getFev5());
            realTimap.put("FEV6",((ParamSessionA) baseData).getDetail().getFev6());
            realTimap.put("MEF",((ParamSessionA) baseData).getDetail().getMef());
            realTimap.put("PEF",((ParamSessionA) baseData).getDetail().getPef());
            realTimap.put("PEFTime",((ParamSessionA) baseData).getDetail().getPefTime());
            realTimap.put("MET25-75",((ParamSessionA) baseData).getDetail().getMet2575());
            realTimap.put("FET",((ParamSessionA) baseData).getDetail().getFet());
            realTimap.put("FEF0.2-1.2",((ParamSessionA) baseData).getDetail().getFef02to12());
            realTimap.put("FEF10",((ParamSessionA) baseData).getDetail().getFef10());
            realTimap.put("FEF25",((ParamSessionA) baseData).getDetail().getFef25());
            realTimap.put("FEF50",((ParamSessionA) baseData).getDetail().getFef50());
            realTimap.put("FEF75",((ParamSessionA) baseData).getDetail().getFef75());
            realTimap.put("FEF85",((ParamSessionA) baseData).getDetail().getFef85());
            realTimap.put("FEF90",((ParamSessionA) baseData).getDetail().getFef90());
            realTimap.put("FEF25-75",((ParamSessionA) baseData).getDetail().getFef2575());
            realTimap.put("FEF75-85",((ParamSessionA) baseData).getDetail().getFef7585());
            realTimap.put("FIVC",((ParamSessionA) baseData).getDetail().getFivc());
            realTimap.put("FIV0.5",((ParamSessionA) baseData).getDetail().getFiv05());
            realTimap.put("FIV1",((ParamSessionA) baseData).getDetail().getFiv1());
            realTimap.put("FIV3",((ParamSessionA) baseData).getDetail().getFiv3());
            realTimap.put("FIV6",((ParamSessionA) baseData).getDetail().getFiv6());
            realTimap.put("PIF",((ParamSessionA) baseData).getDetail().getPif());
            realTimap.put("MIF",((ParamSessionA) baseData).getDetail().getMif());
            realTimap.put("FIF25",((ParamSessionA) baseData).getDetail().getFif25());
            realTimap.put("FIF50",((ParamSessionA) baseData).getDetail().getFif50());
            realTimap.put("FIF75",((ParamSessionA) baseData).getDetail().getFif75());
            realTimap.put("FIF25-50",((ParamSessionA) baseData).getDetail().getFif2550());
            realTimap.put("FIF25-75",((ParamSessionA) baseData).getDetail().getFif2575());
            realTimap.put("ELA",((ParamSessionA) baseData).getDetail().getEla());
            realTimap.put("EVOL(Vext)",((ParamSessionA) baseData).getDetail().getEvolVext());
            realTimap.put("OI",((ParamSessionA) baseData).getDetail().getOi());
            realTimap.put("ATI",((ParamSessionA) baseData).getDetail().getAti());
            realTimap.put("CVI",((ParamSessionA) baseData).getDetail().getCvi());
            realTimap.put("MVV(Cal)",((ParamSessionA) baseData).getDetail().getMvvCal());
            realTimap.put("MTC75-50",((ParamSessionA) baseData).getDetail().getMtc7550());
            realTimap.put("MTC50-25",((ParamSessionA) baseData).getDetail().getMtc5025());

          } else if (baseData instanceof ParamSessionD){
            realTimap.put("VC",((ParamSessionD) baseData).getWave().getVc());
            realTimap.put("IC",((ParamSessionD) baseData).getWave().getIc());
            realTimap.put("ERV",((ParamSessionD) baseData).getWave().getErv());
            realTimap.put("IRV",((ParamSessionD) baseData).getWave().getIrv());
            realTimap.put("EVC",((ParamSessionD) baseData).getWave().getEvc());
            realTimap.put("IVC",((ParamSessionD) baseData).getWave().getIvc());
            realTimap.put("TV",((ParamSessionD) baseData).getWave().getTv());
            realTimap.put("VE",((ParamSessionD) baseData).getWave().getVe());
            realTimap.put("RR", ((ParamSessionD) baseData).getWave().getRr());
            realTimap.put("tI", ((ParamSessionD) baseData).getWave().getTi());
            realTimap.put("tE",((ParamSessionD) baseData).getWave().getTe());
            realTimap.put("ttot", ((ParamSessionD) baseData).getWave().getTtot());
          } else if (baseData instanceof ParamSessionC){
            realTimap.put("MVV",((ParamSessionC) baseData).getProfile().getMvv());
            realTimap.put("RR", ((ParamSessionC) baseData).getProfile().getRr());
            realTimap.put("TV",((ParamSessionC) baseData).getProfile().getTv());
            realTimap.put("BSA",((ParamSessionC) baseData).getProfile().getBsa());
            realTimap.put("MVVT",((ParamSessionC) baseData).getProfile().getMvvt());
            realTimap.put("AVI",((ParamSessionC) baseData).getProfile().getAvi());
            realTimap.put("MVV43",((ParamSessionC) baseData).getProfile().getMvv43());
            realTimap.put("tI", ((ParamSessionC) baseData).getProfile().getTi());
            realTimap.put("tE",((ParamSessionC) baseData).getProfile().getTe());
            realTimap.put("ttot", ((ParamSessionC) baseData).getProfile().getTtot());
          } else if (baseData instanceof ParamSessionB){
            realTimap.put("MV",((ParamSessionB) baseData).getMetric().getMv());
            realTimap.put("RR", ((ParamSessionB) baseData).getMetric().getRr());
            realTimap.put("BR",((ParamSessionB) baseData).getMetric().getBr());
            realTimap.put("VR",((ParamSessionB) baseData).getMetric().getVr());
            realTimap.put("TV",((ParamSessionB) baseData).getMetric().getTv());
            realTimap.put("tI", ((ParamSessionB) baseData).getMetric().getTi());
            realTimap.put("tE",((ParamSessionB) baseData).getMetric().getTe());
            realTimap.put("ttot", ((ParamSessionB) baseData).getMetric().getTtot());
          }
          resultMap.put("Dic",realTimap);
          resultMap.put("DataType","dicRealtime");
          if (eventSinkData != null) {
            eventSinkData.success(resultMap);
          }
        }
      });
    }

    // A status of 1 is answered on the stopSpMeasure method, to match the Dart call that stopped
    // measuring. Any other status is treated as a start and is sent to the event sink, along with
    // the raw status and measure type.
    @Override
    public void onRealtimeMeasureState(final int status, final int measureType) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          Log.e(TAG,"status = " + status + "  measureType = " + measureType);
          HashMap<String, Object> map = new HashMap<>();
          if (status == 1) {
            map.put("OperateResult","Stop receive Realtime data successfully.");
            map.put("result",status);
            map.put("dataType",measureType);
            HashMap<String, Object> resultMap = new HashMap<>();
            resultMap.put("Dic",map);
            resultMap.put("DataType","dicOperateResult");
            channel.invokeMethod("stopSpMeasure",resultMap);
          } else {
            map.put("OperateResult","Start receive Realtime data successfully.");
            map.put("result",status);
            map.put("dataType",measureType);
            HashMap<String, Object> resultMap = new HashMap<>();
            resultMap.put("Dic",map);
            resultMap.put("DataType","dicOperateResult");
            if (eventSinkData != null) {
              eventSinkData.success(resultMap);
            }
          }

        }
      });
    }

    @Override
    public void onRealtimeEnd(final int endType) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          Log.e(TAG,"endType = " + endType);
          HashMap<String, Object> map = new HashMap<>();
          if (endType == 0) {
            map.put("OperateResult","Receive Realtime data successfully.");
          } else {
            map.put("OperateResult","Receive Realtime data unsuccessfully.");
          }
          map.put("result",endType);
          HashMap<String, Object> resultMap = new HashMap<>();
          resultMap.put("Dic",map);
          resultMap.put("DataType","dicOperateResult");
          if (eventSinkData != null) {
            eventSinkData.success(resultMap);
          }
        }
      });
    }

    @Override
    public void setTimeSuccess() {
      handler.post(new Runnable() {
        @Override
        public void run() {
          Log.e(TAG,"同步时间成功");
          HashMap<String, Object> map = new HashMap<>();
          map.put("OperateResult","SynchronizeTimeSuccess");
          HashMap<String, Object> resultMap = new HashMap<>();
          resultMap.put("Dic",map);
          resultMap.put("DataType","dicOperateResult");
          channel.invokeMethod("synchronizeTime",resultMap);
        }
      });
    }

    @Override
    public void onTemperatureHumidityPressure(float temp, float humi, float pressure) {

    }

    @Override
    public void onStorageInfo(final int FVCTotalNumber, final int SVCTotalNumber, final int MVVTotalNumber, final int MVTotalNumber) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          Log.e(TAG,"FVCTotalNumber = " + FVCTotalNumber + "  SVCTotalNumber = " + SVCTotalNumber +
                  "\n"  + "MVVTotalNumber = " + MVVTotalNumber + "  MVTotalNumber = " + MVTotalNumber);
        }
      });
    }

    @Override
    public void onDeleteSuccess() {
    }

    @Override
    public void onOneHistoryResult(final SessionRecord historyBaseData, final ArrayList<WaveSample> waveDataArrayList) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          Log.e(TAG, "historyBaseData = " + historyBaseData.getCount());
          HashMap<String, Object> resultMap = new HashMap<>();
          // The summary fields (date parts, patient data, standard, smoke, drug and userID) are
          // added for every record before the type-specific results.
          resultMap.put("number",historyBaseData.getCount());
          resultMap.put("year",historyBaseData.getSummary().getYear());
          resultMap.put("month",historyBaseData.getSummary().getMonth());
          resultMap.put("day",historyBaseData.getSummary().getDay());
          resultMap.put("hour",historyBaseData.getSummary().getHour());
          resultMap.put("min",historyBaseData.getSummary().getMinute());
          resultMap.put("sec",historyBaseData.getSummary().getSecond());
          resultMap.put("sex",historyBaseData.getSummary().getSex());
          resultMap.put("age",historyBaseData.getSummary().getAge());
          resultMap.put("height",historyBaseData.getSummary().getHeight());
          resultMap.put("weight",historyBaseData.getSummary().getWeight());
          resultMap.put("standard",historyBaseData.getSummary().getStandard());
          resultMap.put("smoke",historyBaseData.getSummary().getSmoke());
          resultMap.put("drug",historyBaseData.getSummary().getDrug());
          resultMap.put("userID",historyBaseData.getSummary().getUserId());

          // The four history types mirror the realtime types: DetailedSession matches
          // ParamSessionA, WaveSession D, ProfileSession C and MetricSession B, with the same keys
          // for each. A record that is none of these gets only summary fields and waves.
          if (historyBaseData instanceof DetailedSession) {
            resultMap.put("FVC",((DetailedSession) historyBaseData).getDetail().getFvc());
            resultMap.put("FEV0.5",((DetailedSession) historyBaseData).getDetail().getFev05());
            resultMap.put("FEV0.55",((DetailedSession) historyBaseData).getDetail().getFev055());
            resultMap.put("FEV0.6",((DetailedSession) historyBaseData).getDetail().getFev06());
            resultMap.put("FEV0.65",((DetailedSession) historyBaseData).getDetail().getFev065());
            resultMap.put("FEV0.7",((DetailedSession) historyBaseData).getDetail().getFev07());
            resultMap.put("FEV0.75",((DetailedSession) historyBaseData).getDetail().getFev075());
            resultMap.put("FEV0.8",((DetailedSession) historyBaseData).getDetail().getFev08());
            resultMap.put("FEV0.85",((DetailedSession) historyBaseData).getDetail().getFev085());
            resultMap.put("FEV0.9",((DetailedSession) historyBaseData).getDetail().getFev09());
            resultMap.put("FEV0.95",((DetailedSession) historyBaseData).getDetail().getFev095());
            resultMap.put("FEV1",((DetailedSession) historyBaseData).getDetail().getFev1());
            resultMap.put("FEV2",((DetailedSession) historyBaseData).getDetail().getFev2());
            resultMap.put("FEV3",((DetailedSession) historyBaseData).getDetail().getFev3());
            resultMap.put("FEV4",((DetailedSession) historyBaseData).getDetail().getFev4());
            resultMap.put("FEV5",((DetailedSession) historyBaseData).getDetail().getFev5());
            resultMap.put("FEV6",((DetailedSession) historyBaseData).getDetail().getFev6());
            resultMap.put("MEF",((DetailedSession) historyBaseData).getDetail().getMef());
            resultMap.put("PEF",((DetailedSession) historyBaseData).getDetail().getPef());
            resultMap.put("PEFTime",((DetailedSession) historyBaseData).getDetail().getPefTime());
            resultMap.put("MET25-75",((DetailedSession) historyBaseData).getDetail().getMet2575());
            resultMap.put("FET",((DetailedSession) historyBaseData).getDetail().getFet());

            resultMap.put("FEF0.2-1.2",((DetailedSession) historyBaseData).getDetail().getFef02to12());
            resultMap.put("FEF10",((DetailedSession) historyBaseData).getDetail().getFef10());
            resultMap.put("FEF25",((DetailedSession) historyBaseData).getDetail().getFef25());
            resultMap.put("FEF50",((DetailedSession) historyBaseData).getDetail().getFef50());
            resultMap.put("FEF75",((DetailedSession) historyBaseData).getDetail().getFef75());
            resultMap.put("FEF85",((DetailedSession) historyBaseData).getDetail().getFef85());
            resultMap.put("FEF90",((DetailedSession) historyBaseData).getDetail().getFef90());
            resultMap.put("FEF25-75",((DetailedSession) historyBaseData).getDetail().getFef2575());
            resultMap.put("FEF75-85",((DetailedSession) historyBaseData).getDetail().getFef7585());
            resultMap.put("FIVC",((DetailedSession) historyBaseData).getDetail().getFivc());
            resultMap.put("FIV0.5",((DetailedSession) historyBaseData).getDetail().getFiv05());
            resultMap.put("FIV1",((DetailedSession) historyBaseData).getDetail().getFiv1());
            resultMap.put("FIV3",((DetailedSession) historyBaseData).getDetail().getFiv3());
            resultMap.put("FIV6",((DetailedSession) historyBaseData).getDetail().getFiv6());
            resultMap.put("PIF",((DetailedSession) historyBaseData).getDetail().getPif());
            resultMap.put("MIF",((DetailedSession) historyBaseData).getDetail().getMif());
            resultMap.put("FIF25",((DetailedSession) historyBaseData).getDetail().getFif25());
            resultMap.put("FIF50",((DetailedSession) historyBaseData).getDetail().getFif50());
            resultMap.put("FIF75",((DetailedSession) historyBaseData).getDetail().getFif75());
            resultMap.put("FIF25-50",((DetailedSession) historyBaseData).getDetail().getFif2550());
            resultMap.put("FIF25-75",((DetailedSession) historyBaseData).getDetail().getFif2575());
            resultMap.put("ELA",((DetailedSession) historyBaseData).getDetail().getEla());
            resultMap.put("EVOL(Vext)",((DetailedSession) historyBaseData).getDetail().getEvolVext());
            resultMap.put("OI",((DetailedSession) historyBaseData).getDetail().getOi());
            resultMap.put("ATI",((DetailedSession) historyBaseData).getDetail().getAti());
            resultMap.put("CVI",((DetailedSession) historyBaseData).getDetail().getCvi());
            resultMap.put("MVV(Cal)",((DetailedSession) historyBaseData).getDetail().getMvvCal());
            resultMap.put("MTC75-50",((DetailedSession) historyBaseData).getDetail().getMtc7550());
            resultMap.put("MTC50-25",((DetailedSession) historyBaseData).getDetail().getMtc5025());

          } else if (historyBaseData instanceof WaveSession) {
            resultMap.put("VC",((WaveSession) historyBaseData).getWave().getVc());
            resultMap.put("IC",((WaveSession) historyBaseData).getWave().getIc());
            resultMap.put("ERV",((WaveSession) historyBaseData).getWave().getErv());
            resultMap.put("IRV",((WaveSession) historyBaseData).getWave().getIrv());
            resultMap.put("EVC",((WaveSession) historyBaseData).getWave().getEvc());
            resultMap.put("IVC",((WaveSession) historyBaseData).getWave().getIvc());
            resultMap.put("TV",((WaveSession) historyBaseData).getWave().getTv());
            resultMap.put("VE",((WaveSession) historyBaseData).getWave().getVe());
            resultMap.put("RR",((WaveSession) historyBaseData).getWave().getRr());
            resultMap.put("tI",((WaveSession) historyBaseData).getWave().getTi());
            resultMap.put("tE",((WaveSession) historyBaseData).getWave().getTe());
            resultMap.put("ttot",((WaveSession) historyBaseData).getWave().getTtot());
          } else if (historyBaseData instanceof ProfileSession){
            resultMap.put("MVV",((ProfileSession) historyBaseData).getProfile().getMvv());
            resultMap.put("RR",((ProfileSession) historyBaseData).getProfile().getRr());
            resultMap.put("TV",((ProfileSession) historyBaseData).getProfile().getTv());
            resultMap.put("BSA",((ProfileSession) historyBaseData).getProfile().getBsa());
            resultMap.put("MVVT",((ProfileSession) historyBaseData).getProfile().getMvvt());
            resultMap.put("AVI",((ProfileSession) historyBaseData).getProfile().getAvi());
            resultMap.put("MVV43",((ProfileSession) historyBaseData).getProfile().getMvv43());
            resultMap.put("tI", ((ProfileSession) historyBaseData).getProfile().getTi());
            resultMap.put("tE",((ProfileSession) historyBaseData).getProfile().getTe());
            resultMap.put("ttot", ((ProfileSession) historyBaseData).getProfile().getTtot());

          } else if (historyBaseData instanceof MetricSession) {
            resultMap.put("MV",((MetricSession) historyBaseData).getMetric().getMv());
            resultMap.put("RR", ((MetricSession) historyBaseData).getMetric().getRr());
            resultMap.put("BR",((MetricSession) historyBaseData).getMetric().getBr());
            resultMap.put("VR",((MetricSession) historyBaseData).getMetric().getVr());
            resultMap.put("TV",((MetricSession) historyBaseData).getMetric().getTv());
            resultMap.put("tI", ((MetricSession) historyBaseData).getMetric().getTi());
            resultMap.put("tE",((MetricSession) historyBaseData).getMetric().getTe());
            resultMap.put("ttot", ((MetricSession) historyBaseData).getMetric().getTtot());
          }


          // Samples are converted in list order into maps with the same three keys as the realtime
          // wave. An empty list yields an empty wavedataList rather than a missing key.
          List<HashMap<String, Object>> historyWaveData = new ArrayList<>();
          Log.e(TAG, "waveDataArrayList.size().size() = " + waveDataArrayList.size());
          for (int i = 0 ; i < waveDataArrayList.size() ; i ++) {
            HashMap<String, Object> map = new HashMap<>();
            WaveSample waveData = waveDataArrayList.get(i);
            Log.e(TAG, "waveData.getSpeed() = " + waveData.getSpeed());
            map.put("Time",waveData.getTime());
            map.put("FlowRate",waveData.getSpeed());
            map.put("Capacity",waveData.getCapacity());
            historyWaveData.add(map);
          }
          resultMap.put("wavedataList",historyWaveData);
          HashMap<String, Object> spirometerHisMap = new HashMap<>();
          spirometerHisMap.put("Dic",resultMap);
          spirometerHisMap.put("DataType","dicHistory");
          channel.invokeMethod("receiveSpHistoryData",spirometerHisMap);
        }
      });
    }

    @Override
    public void onHistoryResultEnd() {
      handler.post(new Runnable() {
        @Override
        public void run() {
          Log.e(TAG,"历史数据接收完毕");
          HashMap<String, Object> map = new HashMap<>();
          map.put("OperateResult","Receive History data successfully.");
          HashMap<String, Object> resultMap = new HashMap<>();
          resultMap.put("Dic",map);
          resultMap.put("DataType","dicOperateResult");
          channel.invokeMethod("receiveSpHistoryData",resultMap);
        }
      });
    }

    @Override
    public void onHistoryResultEmpty() {
      handler.post(new Runnable() {
        @Override
        public void run() {
          Log.e(TAG,"历史数据为空");
          HashMap<String, Object> map = new HashMap<>();
          map.put("OperateResult","History data is empty.");
          HashMap<String, Object> resultMap = new HashMap<>();
          resultMap.put("Dic",map);
          resultMap.put("DataType","dicOperateResult");
          channel.invokeMethod("receiveSpHistoryData",resultMap);
        }
      });
    }

    @Override
    public void onCancelCalibrate() {
      handler.post(new Runnable() {
        @Override
        public void run() {
          Log.e(TAG,"取消定标成功");
        }
      });
    }

    @Override
    public void onSetCalibrateSuccess() {
      handler.post(new Runnable() {
        @Override
        public void run() {
          Log.e(TAG,"设置定标系数成功");
        }
      });
    }

    @Override
    public void onCalibrateFVCResult(final int index , final float fvc, final float fivc) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          Log.e(TAG,"index = " + index + "  fvc = " + fvc + "  fivc = " + fivc);
        }
      });

    }
    @Override
    public void onSetDisplayNumberAndOrderSuccess() {
      handler.post(new Runnable() {
        @Override
        public void run() {
        }
      });

    }
    @Override
    public void onGetCalibrate(final int ex, final int hx) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          Log.e(TAG,"呼气 = " + ex + "  吸气 = " + hx);
        }
      });
    }

    @Override
    public void onCalibrateResult(final int calibrateStatus) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          switch (calibrateStatus) {
            case 0:
              Log.e(TAG,"定标命令应答（反馈）");
              break;
            case 1:
              Log.e(TAG,"推定标桶");
              break;
            case 2:
              Log.e(TAG,"拉定标桶");
              break;
            case 3:
              Log.e(TAG,"再次推拉定标桶");
              break;
            case 4:
              Log.e(TAG,"容积错误");
              break;
            case 5:
              Log.e(TAG,"定标成功");
              break;
            case 6:
              Log.e(TAG,"定标失败");
              break;
            default:
              break;
          }
        }
      });
    }
  };
  /// RT10扫描回调
  private final com.valberia.rt.code.callback.BleScanCallback rtBleScanCallback = new com.valberia.rt.code.callback.BleScanCallback() {


    @Override
    public void onScanResult(final ScanResult result) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          if (result.getDevice().getName().startsWith(deviceName)){
            HashMap<String, Object> stateMap = new HashMap<>();
            stateMap.put("hasData",true);
            stateMap.put("connect",false);
            channel.invokeMethod("deviceState",stateMap);
            rtSdk.stopLeScan();
            Log.e(TAG, "this is already to connect");
            rtSdk.connect(result.getDevice(),rtConnectCallBack,rtOnOperateListener);
          }
        }
      });

    }

    @Override
    public void onScanError(int errorType) {

    }

    @Override
    public void onScanComplete() {

    }
  };
  /**
   * Connection states for the trainer SDK. The three failure constants report idle and rescan
   * after three seconds while rtSdk is set. A connect reports hasData and connect as true, and a
   * disconnect reports idle without a rescan.
   */
  private final com.valberia.rt.code.callback.ConnectCallback rtConnectCallBack = new com.valberia.rt.code.callback.ConnectCallback() {
    @Override
    public void onConnectStatus(int status) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          Log.e(TAG,"ConnectStatus = " + status);
        }
      });
      switch (status) {
        // 连接失败
        case com.valberia.rt.code.bean.SdkConstants.CONNECT_DISCONNECT_SERVICE_UNFOUND:
        case com.valberia.rt.code.bean.SdkConstants.CONNECT_DISCONNECT_NOTIFY_FAIL:
        case com.valberia.rt.code.bean.SdkConstants.CONNECT_DISCONNECT_EXCEPTION:
          handler.post(new Runnable() {
            @Override
            public void run() {
              HashMap<String, Object> stateMap = new HashMap<>();
              stateMap.put("hasData",false);
              stateMap.put("connect",false);
              channel.invokeMethod("deviceState",stateMap);
              // Like the BleScanner path, this rescan ignores needReSearch. Only setting rtSdk to
              // null, which the delayed runnable checks again, ends the cycle.
              if (rtSdk != null ){
                handler.postDelayed(new Runnable() {
                  @Override
                  public void run() {
                    if (rtSdk != null ){
                      rtSdk.startLeScan(rtBleScanCallback, 0);
                    }
                  }
                }, 3000);
              }
            }
          });
          Log.e(TAG,"connect fail");
          break;
        case com.valberia.rt.code.bean.SdkConstants.CONNECT_CONNECTED:
          handler.post(new Runnable() {
            @Override
            public void run() {
              HashMap<String, Object> stateMap = new HashMap<>();
              stateMap.put("hasData",true);
              stateMap.put("connect",true);
              channel.invokeMethod("deviceState",stateMap);
            }
          });
          break;
        case com.valberia.rt.code.bean.SdkConstants.CONNECT_DISCONNECTED:
          handler.post(new Runnable() {
            @Override
            public void run() {
              HashMap<String, Object> stateMap = new HashMap<>();
              stateMap.put("hasData",false);
              stateMap.put("connect",false);
              channel.invokeMethod("deviceState",stateMap);
            }
          });
          break;


        default:
          break;

      }
    }


  };
  /**
   * The trainer listener. Training start, segment results, waves and final results stream to the
   * event sink, while impedance, parameter and stop acknowledgements answer the matching Dart
   * method.
   */
  private final com.valberia.rt.code.callback.OnOperateListener rtOnOperateListener = new com.valberia.rt.code.callback.OnOperateListener() {

    @Override
    public void onFail(int nType, final int errorCode) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          Log.e(TAG,"errorCode = " + errorCode );
        }
      });

    }

    @Override
    public void onDeleteSuccess() {
      handler.post(new Runnable() {
        @Override
        public void run() {
        }
      });
    }

    @Override
    public void onImpedanceLevel(final int impedanceLevel) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          if (callMethod.equals("getImpedanceLevel") && impedanceLevelSent == false) {
            impedanceLevelSent = true;
            HashMap<String, Object> map = new HashMap<>();
            map.put("ImpedanceRating",impedanceLevel);
            map.put("OperateResult","Breathing trainer get impedance successfully.");
            HashMap<String, Object> resultMap = new HashMap<>();
            resultMap.put("Dic",map);
            resultMap.put("DataType","dicOperateResult");
            channel.invokeMethod("getImpedanceLevelOperator",resultMap);
          }
        }
      });
    }

    @Override
    public void onStartTrainSuccess() {
      handler.post(new Runnable() {
        @Override
        public void run() {
          HashMap<String, Object> map = new HashMap<>();
          map.put("OperateResult","Start training successfully.");
          HashMap<String, Object> resultMap = new HashMap<>();
          resultMap.put("Dic",map);
          resultMap.put("DataType","dicOperateResult");
          if (eventSinkData != null) {
            eventSinkData.success(resultMap);
          }
        }
      });
    }

    @Override
    public void onStopTrain(final int result) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          Log.e(TAG,"onStopTrain = " + result);
          HashMap<String, Object> map = new HashMap<>();

          map.put("OperateResult","Stop receive Realtime data successfully.");
          map.put("result",result);
          HashMap<String, Object> resultMap = new HashMap<>();
          resultMap.put("Dic",map);
          resultMap.put("DataType","dicOperateResult");
          if (callMethod.equals("startTrain")){
            if (eventSinkData != null) {
              eventSinkData.success(resultMap);
            }
          } else {
            channel.invokeMethod("stopTrainOperator",resultMap);
          }
        }
      });

    }


    @Override
    public void onSetTrainParamsSuccess() {
      handler.post(new Runnable() {
        @Override
        public void run() {
          Log.e(TAG,"setTrainParamsSuccess");
          HashMap<String, Object> map = new HashMap<>();
          map.put("OperateResult","Breathing trainer set parameters successfully.");
          HashMap<String, Object> resultMap = new HashMap<>();
          resultMap.put("Dic",map);
          resultMap.put("DataType","dicOperateResult");
          channel.invokeMethod("setTrainParamOperator",resultMap);
        }
      });

    }

    @Override
    public void onStopCommunicate() {
      handler.post(new Runnable() {
        @Override
        public void run() {
        }
      });
    }

    @Override
    public void onSetTimeSuccess() {
      handler.post(new Runnable() {
        @Override
        public void run() {
        }
      });
    }

    @Override
    public void onEmpty() {
      handler.post(new Runnable() {
        @Override
        public void run() {
          Log.e(TAG,"data is nil");
        }
      });

    }

    @Override
    public void onRealtimeResultData(final RealtimeResultData realtimeResultData) {

      handler.post(new Runnable() {
        @Override
        public void run() {
          Log.e(TAG,"dataMode = " + realtimeResultData.getDataMode());
          HashMap<String, Object> dataMap = new HashMap<>();
          dataMap.put("capacity",Float.parseFloat(realtimeResultData.getCapacity()));
          dataMap.put("aveFlow",Float.parseFloat(realtimeResultData.getAveFlow()));
          dataMap.put("avePower",Float.parseFloat(realtimeResultData.getAvePower()));
          dataMap.put("cumulativeEnergy",Float.parseFloat(realtimeResultData.getCumulativeEnergy()));
          dataMap.put("avePressure",realtimeResultData.getAvePressure());
          dataMap.put("trainTime",realtimeResultData.getTrainModeNumber());
          Log.e(TAG, "dataMap = " + dataMap);
          HashMap<String, Object> map = new HashMap<>();
          map.put("Dic",dataMap);
          map.put("DataType","dicSegmentResult");
          if (eventSinkData != null) {
            eventSinkData.success(map);
          }
        }
      });
    }

    @Override
    public void onFirmwareVersion(String version) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          String title = "Version";
          HashMap<String, Object> dataMap = new HashMap<>();
          dataMap.put(title,version);
        }
      });
    }

    @Override
    public void onRealtimeWaveData(final RealtimeWaveData realtimeWaveData) {

      handler.post(new Runnable() {
        @Override
        public void run() {
          HashMap<String, Object> dataMap = new HashMap<>();
          dataMap.put("bagNumber", realtimeWaveData.getPackageNumber());
          dataMap.put("trainTime", realtimeWaveData.getTrainModeNumber());
          dataMap.put("capacity", Float.parseFloat(realtimeWaveData.getCapacity()));
          dataMap.put("flow", Float.parseFloat(realtimeWaveData.getFlow()));
          dataMap.put("power", Float.parseFloat(realtimeWaveData.getPower()));
          dataMap.put("time",Float.parseFloat(realtimeWaveData.getTime()));
          dataMap.put("pressure", realtimeWaveData.getPressure());
          Log.e(TAG, "dataMap = " + dataMap);
          HashMap<String, Object> map = new HashMap<>();
          map.put("Dic",dataMap);
          map.put("DataType","dicWave");
          if (eventSinkData != null) {
            eventSinkData.success(map);
          }
        }
      });
    }

    @Override
    public void onCaseData(ArrayList<CaseData> list) {
      final ArrayList<CaseData> caseDataArrayList = list;
      Log.e(TAG,"caseDataArrayList.size() = " + caseDataArrayList.size());
      handler.post(new Runnable() {
        @Override
        public void run() {

        }
      });
    }

    @Override
    public void onTrainResult(final TrainResult trainResult) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          HashMap<String, Object> dataMap = new HashMap<>();
          Log.e(TAG,"返回一次训练结果");
          dataMap.put("mode",trainResult.getTrainMode());
          dataMap.put("targetCount",trainResult.getTargetTrainingNumber());
          dataMap.put("impedanceRating",trainResult.getImpedanceLevel());
          dataMap.put("targetCapacity",Float.parseFloat(trainResult.getTargetCapacity()));
          dataMap.put("targetFlow",Float.parseFloat(trainResult.getTargetFlow()));
          dataMap.put("trainScore",trainResult.getTrainScore());
          dataMap.put("completeTime",trainResult.getFinishTrainingNumber());
          dataMap.put("maxCapacity",Float.parseFloat(trainResult.getMaxCapacity()));
          dataMap.put("avgCapacity",Float.parseFloat(trainResult.getAveCapacity()));
          dataMap.put("maxFlow",Float.parseFloat(trainResult.getMaxFlow()));
          dataMap.put("avgFlow",Float.parseFloat(trainResult.getAveFlow()));
          dataMap.put("maxPower",Float.parseFloat(trainResult.getMaxPower()));
          dataMap.put("avgPower",Float.parseFloat(trainResult.getAvePower()));
          dataMap.put("maxPressure",Float.parseFloat(trainResult.getMaxPressure()));
          dataMap.put("avgPressure",Float.parseFloat(trainResult.getAvePressure()));
          dataMap.put("totalEnergy",Float.parseFloat(trainResult.getTotalEnergy()));
          dataMap.put("trainTime",Float.parseFloat(trainResult.getTrainDuration()));
          Log.e(TAG, "dataMap = " + dataMap);
          HashMap<String, Object> map = new HashMap<>();
          map.put("Dic",dataMap);
          map.put("DataType","dicResult");
          if (eventSinkData != null) {
            eventSinkData.success(map);
          }
        }
      });
    }
  };


  //eventchannel
  private final Spo2RealtimeCallback spO2RealtimeCallback = new Spo2RealtimeCallback() {
    @Override
    public void onRealtimeWaveData(final int signalIntensity, final int gainAmpCount, final int pulseWave, final int pulseQuality,
                                   final int fingerState) {


      handler.post(new Runnable() {
        @Override
        public void run() {
          Map<String, Object> waveMap = new HashMap<>();
          waveMap.put("barGraph",String.valueOf(pulseQuality));
          waveMap.put("pulseWave",String.valueOf(pulseWave));
          waveMap.put("signalIntensity",String.valueOf(signalIntensity));
          waveMap.put("state",fingerState == 0 ? "OK" : "fingerOut");
          HashMap<String, Object> resultMap = new HashMap<>();
          resultMap.put("Dic",waveMap);
          resultMap.put("DataType","dicWave");
          if (eventSinkData != null) {
            eventSinkData.success(resultMap);
          }
        }
      });
    }

    @Override
    public void onSpo2Data(final int distortionWave, final int spo2, final int pr, final int pi, final int distortionWaveDegree, final int rr) {

      handler.post(new Runnable() {
        @Override
        public void run() {
          Map<String, Object> dataMap = new HashMap<>();
          dataMap.put("PI",String.valueOf(pi));
          dataMap.put("oxygen",String.valueOf(spo2));
          dataMap.put("pulse",String.valueOf(pr));
          dataMap.put("RR",String.valueOf(rr));
          HashMap<String, Object> resultMap = new HashMap<>();
          resultMap.put("Dic",dataMap);
          resultMap.put("DataType","dicValue");
          if (eventSinkData != null) {
            eventSinkData.success(resultMap);
          }
        }
      });
    }

    @Override
    public void onFail(int error) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          Map<String, Object> waveMap = new HashMap<>();

          waveMap.put("Dic","Receive realtime data failed.");
          waveMap.put("DataType","dicError");
          channel.invokeMethod("stopSpO2Real",waveMap);
        }
      });

    }

    @Override
    public void onRealtimeEnd() {
      handler.post(new Runnable() {
        @Override
        public void run() {
          Map<String, Object> stopMap = new HashMap<>();
          stopMap.put("OperateResult","Stop receive Realtime data successfully.");
          HashMap<String, Object> resultMap = new HashMap<>();
          resultMap.put("OperateResult",stopMap);
          resultMap.put("DataType","dicOperateResult");
          channel.invokeMethod("stopSpO2Real",resultMap);
        }
      });
    }
  };
  /**
   * The oximeter scan listener. Unlike the other scan listeners, it does the name check, state
   * message and connect directly in the callback rather than posting them to the handler. Only the
   * connect-status replies are posted.
   */
  private final Spo2ScanCallback spO2BleScanCallback = new Spo2ScanCallback() {

    @Override
    public void onDeviceFound(final BluetoothDevice device, int rssi, final byte[] scanRecord) {
      // A match reports hasData true without reading the advertisement. The scan is stopped
      // through spO2Sdk even when the device is then handed to cms50sSdk.
      if (device.getName().startsWith(deviceName)){
        HashMap<String, Object> stateMap = new HashMap<>();
        stateMap.put("hasData",true);
        stateMap.put("connect",false);
        channel.invokeMethod("deviceState",stateMap);
        Log.e(TAG, "this is already to connect");
        spO2Sdk.stopScan();
        // "SpO211" devices are connected through cms50sSdk. Status 8 or 2 reports idle and sets
        // both SDK fields to null, so the next startSearch, which builds only when spO2Sdk is
        // null, creates new instances. Status 6 reports connected.
        if (device.getName().contains("SpO211")) {
          cms50sSdk.connect(device, new Cms50sConnectCallback() {
            @Override
            public void onConnectStatus(int status) {
              if(status == 8
                      ||status == 2) {
                handler.post(new Runnable() {
                  @Override
                  public void run() {
                    HashMap<String, Object> stateMap = new HashMap<>();
                    stateMap.put("hasData",false);
                    stateMap.put("connect",false);
                    channel.invokeMethod("deviceState",stateMap);
                    spO2Sdk = null;
                    cms50sSdk = null;
                  }
                });
              }else if (status == 6) {
                handler.post(new Runnable() {
                  @Override
                  public void run() {
                    HashMap<String, Object> stateMap = new HashMap<>();
                    stateMap.put("hasData",true);
                    stateMap.put("connect",true);
                    channel.invokeMethod("deviceState",stateMap);
                  }
                });
              }
            }
          });
        } else {
          // "SpO213" is registered as DeviceKind.CMSBleStandardDevice before connect, and other
          // names connect with the SDK's default type.
          if (device.getName().contains("SpO213")) {
            spO2Sdk.setDeviceType(DeviceKind.CMSBleStandardDevice, "SpO213");
          }
          spO2Sdk.connect(device, new Spo2ConnectCallback() {

            @Override
            public void onConnectStatus(int status) {
              // Codes 4 to 7 report idle and release spO2Sdk, which lets a later startSearch build
              // and scan again. Code 3 reports connected, and other codes are ignored.
              switch (status) {

                case 4:
                case 5:
                case 6:
                case 7:
                  handler.post(new Runnable() {
                    @Override
                    public void run() {
                      HashMap<String, Object> stateMap = new HashMap<>();
                      stateMap.put("hasData",false);
                      stateMap.put("connect",false);
                      channel.invokeMethod("deviceState",stateMap);
                      spO2Sdk = null;
                    }
                  });
                  break;
                case 3:
                  handler.post(new Runnable() {
                    @Override
                    public void run() {
                      HashMap<String, Object> stateMap = new HashMap<>();
                      stateMap.put("hasData",true);
                      stateMap.put("connect",true);
                      channel.invokeMethod("deviceState",stateMap);
                    }
                  });
                  break;
              }
            }

            public void onOpenStatus(int status) {

            }
          });
        }
      }
    }

    @Override
    public void onSearchError(final int error) {
    }

    @Override
    public void onSearchComplete() {
    }

  };
  /**
   * Collects a stored-data transfer from Spo2Sdk. The per-type callbacks fill the shared maps and
   * lists as sections arrive, and onDataResultEnd sends one combined "receiveData" reply, shaped
   * by the device-name family.
   */
  private final Spo2CommunicateCallback spO2communicateCallback = new Spo2CommunicateCallback() {
//同步结束
    @Override
    public void onDataResultEnd() {
      handler.post(new Runnable() {
        @Override
        public void run() {
          Map<String, Object> resultMap = new HashMap<>();
//数据接收完毕
          if (deviceName.startsWith("SpO209") || deviceName.startsWith("SpO210")) {
              Log.e(TAG, "数据不为空50K单点数据"+pointDataMap);
              if (ecgDataList.size() != 0) {
                  ecgDataMap.put("DeviceData", ecgDataList);
              }
              if (continuousDataList.size() != 0) {
                  continuousDataMap.put("DeviceData", continuousDataList);
              }
              spO2DataMap.put("SingleSpO2", pointDataMap);
              spO2DataMap.put("DayStep", dayStepDataMap);
              spO2DataMap.put("MinuteStep", fiveStepDataMap);
              spO2DataMap.put("ECG", ecgDataMap);
              spO2DataMap.put("ContiniousData", continuousDataMap);
              resultMap.put("Dic", spO2DataMap);
            resultMap.put("DataType", "dicData");
          } else if (deviceName.startsWith("SpO208")){
            resultMap.put("Dic", pointDataMap);//单点数据
            resultMap.put("DataType", "dicData");
          } else {
            if (continuousDataList.size() != 0) {
              continuousDataMap.put("DeviceData", continuousDataList);
            }
            resultMap.put("Dic", continuousDataMap);
            resultMap.put("DataType", "dicData");
          }
          channel.invokeMethod("receiveData", resultMap);
        }
      });
    }
//用户 有可能无数据
      @Override
    public void onDataResultEmpty() {
      handler.post(new Runnable() {
        @Override
        public void run() {
          if(deviceName.startsWith("SpO209") ||deviceName.startsWith("SpO210")){
            Log.e(TAG, "数据为空50K单点数据"+pointDataMap);
            spO2DataMap.put("SingleSpO2", pointDataMap);
            spO2DataMap.put("DayStep",dayStepDataMap);
            spO2DataMap.put("MinuteStep", fiveStepDataMap);
            spO2DataMap.put("ECG", ecgDataMap);
            spO2DataMap.put("ContiniousData", continuousDataMap);
          }else {
            spO2DataMap.put("DataCount",0);
          }
          HashMap<String, Object> resultMap = new HashMap<>();
          resultMap.put("Dic", spO2DataMap);
          resultMap.put("DataType", "dicData");
          channel.invokeMethod("receiveData", resultMap);
        }
      });
    }
    //连续数据
      @Override
      public void onEachPieceDataResult(PieceData pieceData) {
          handler.post(new Runnable() {
              @Override
              public void run() {
                  if (pieceData != null) {
                      continuousDataMap.put("DataCount", pieceData.getCount());
                      Map<String, Object> continuousMap = new HashMap<>();

                      // The time string is read at fixed offsets, with one separator character
                      // between fields: year at 0–3, month at 5–6, day at 8–9, hour at 11–12,
                      // minute at 14–15, and seconds from 17 to the end. Integer.parseInt drops
                      // leading zeros, so a minute field of "07" becomes 7.
                      String yearStr = pieceData.getTime().substring(0, 4);  //年
                      String monthStr = pieceData.getTime().substring(5, 7); //月
                      String dayStr = pieceData.getTime().substring(8, 10);  //日
                      String hourStr = pieceData.getTime().substring(11, 13);  //时
                      String minStr = pieceData.getTime().substring(14, 16);  //分
                      String secStr = pieceData.getTime().substring(17);  //秒
                      Map<String, Object> basicMap = new HashMap<>();
                      basicMap.put("year", Integer.parseInt(yearStr));
                      basicMap.put("month", Integer.parseInt(monthStr));
                      basicMap.put("day", Integer.parseInt(dayStr));
                      basicMap.put("hour", Integer.parseInt(hourStr));
                      basicMap.put("minute", Integer.parseInt(minStr));
                      basicMap.put("second", Integer.parseInt(secStr));
                      basicMap.put("dataLength", pieceData.getDataLength());
                      continuousMap.put("BasicInfo", basicMap);

                      continuousMap.put("Pulse", pieceData.getPulse());
                      continuousMap.put("SpO2", pieceData.getSpO2());
                      if (pieceData.getPiFlag() == 1) {
                          continuousMap.put("PI", pieceData.getPi());
                      }
                      continuousDataList.add(continuousMap);
                  }


              }
          });
      }

@Override
 public void onEachEcgDataResult(EcgData ecgData) {
      handler.post(new Runnable() {
          @Override
          public void run() {
              if (ecgData != null) {
                  ecgDataMap.put("DataCount", ecgData.getCount());
                  Map<String, Object> eachEcgDataMap = new HashMap<>();
                  Map<String, Object> basicMap = new HashMap<>();
                  basicMap.put("dataLength", ecgData.getDataLength());
                  basicMap.put("year", ecgData.getYear());
                  basicMap.put("month", ecgData.getMonth());
                  basicMap.put("day", ecgData.getDay());
                  basicMap.put("hour", ecgData.getHour());
                  basicMap.put("minute", ecgData.getMinute());
                  basicMap.put("second", ecgData.getSecond());
                  basicMap.put("hr", ecgData.getHeartRate());
                  basicMap.put("chineseResult", ecgData.getChineseResult());
                  basicMap.put("englishResult", ecgData.getEnglishResult());
                  eachEcgDataMap.put("BasicInfo", basicMap);
                  eachEcgDataMap.put("Data", ecgData.getData());
                  ecgDataList.add(eachEcgDataMap);
              }
          }
      });
}
    @Override
    public void onPointSpO2DataResult(ArrayList<PointSpO2Data> pointSpO2DataArrayList) {
        handler.post(new Runnable() {
        @Override
        public void run() {
          if (pointSpO2DataArrayList != null) {
                  ArrayList<Map<String, Object>> pulseOxygenMapArrayList = new ArrayList<>();
              Log.e(TAG, "单点数据的个数" + pointSpO2DataArrayList.size());
              pointDataMap.put("DataCount", pointSpO2DataArrayList.size());
              for (int i = 0; i < pointSpO2DataArrayList.size(); i++) {
                PointSpO2Data pointSpO2Data = pointSpO2DataArrayList.get(i);
                String yearStr = pointSpO2Data.getTime().substring(0, 4);  //年
                String monthStr = pointSpO2Data.getTime().substring(5, 7); //月
                String dayStr = pointSpO2Data.getTime().substring(8, 10);  //日
                String hourStr = pointSpO2Data.getTime().substring(11, 13);  //时
                String minStr = pointSpO2Data.getTime().substring(14, 16);  //分
                String secStr = pointSpO2Data.getTime().substring(17);  //秒
                Map<String, Object> pulseOxygenMap = new HashMap<>();
                pulseOxygenMap.put("SpO2", pointSpO2Data.getSpO2());
                pulseOxygenMap.put("pr", pointSpO2Data.getPulse());
                pulseOxygenMap.put("year", Integer.parseInt(yearStr));
                pulseOxygenMap.put("month", Integer.parseInt(monthStr));
                pulseOxygenMap.put("day", Integer.parseInt(dayStr));
                pulseOxygenMap.put("hour", Integer.parseInt(hourStr));
                pulseOxygenMap.put("minute", Integer.parseInt(minStr));
                pulseOxygenMap.put("second", Integer.parseInt(secStr));

                pulseOxygenMapArrayList.add(pulseOxygenMap);
              }

              pointDataMap.put("DeviceData", pulseOxygenMapArrayList);
            }
        }
      });
    }


      @Override
      public void onFiveMinStepsDataResult(ArrayList<FiveMinStepData> fiveMinStepDataArrayList) {
          handler.post(new Runnable() {
              @Override
              public void run() {
                  if (fiveMinStepDataArrayList != null) {
                      ArrayList<Object> dayStepDataMapArrayList = new ArrayList<>();
                      fiveStepDataMap.put("DataCount", fiveMinStepDataArrayList.size());
                      for (int i = 0; i < fiveMinStepDataArrayList.size(); i++) {
                          FiveMinStepData fiveMinStepData = fiveMinStepDataArrayList.get(i);

                          // This local dayStepDataMap hides the field of the same name. Only
                          // fiveStepDataMap is written at the class level here.
                          Map<String, Object> dayStepDataMap = new HashMap<>();

                          Map<String, Object> basicMap = new HashMap<>();
                          basicMap.put("dataLength", fiveMinStepData.getDataLength());
                          basicMap.put("year", fiveMinStepData.getYear());
                          basicMap.put("month", fiveMinStepData.getMonth());
                          basicMap.put("day", fiveMinStepData.getDay());
                          dayStepDataMap.put("BasicInfo", basicMap);


                          ArrayList<Short> stepList = new ArrayList<>();
                          ArrayList<Short> calorieList = new ArrayList<>();
                          // 数据按 卡路里、步数 交替排列
                          for (int j = 0; j < fiveMinStepData.getData().length; j += 2) {
                              calorieList.add(fiveMinStepData.getData()[j]);
                              stepList.add(fiveMinStepData.getData()[j + 1]);
                          }
                          Map<String, Object> dataMap = new HashMap<>();
                          dataMap.put("step", stepList);
                          dataMap.put("calorie", calorieList);

                          dayStepDataMap.put("Data", dataMap);
                          dayStepDataMapArrayList.add(dayStepDataMap);
                      }
                      fiveStepDataMap.put("DeviceData", dayStepDataMapArrayList);
                  }
              }
          });
      }

      @Override
      public void onDayStepsDataResult(ArrayList<DayStepData> dayStepDataArrayList) {
      handler.post(new Runnable() {
        @Override
        public void run() {

          if (dayStepDataArrayList != null) {
            ArrayList<Object> dayStepDataMapArrayList = new ArrayList<>();
            dayStepDataMap.put("DataCount", dayStepDataArrayList.size());
            for (int i = 0; i < dayStepDataArrayList.size(); i++) {
              DayStepData dayStepData = dayStepDataArrayList.get(i);
              Map<String, Object> dayStepDataMap = new HashMap<>();
              //卡路里的值
              dayStepDataMap.put("calorie", dayStepData.getCalorie());
              //计步数据
              dayStepDataMap.put("step", dayStepData.getStep());
              //年
              dayStepDataMap.put("year", dayStepData.getYear());
              //月
              dayStepDataMap.put("month", dayStepData.getMonth());
              //日
              dayStepDataMap.put("day", dayStepData.getDay());
              dayStepDataMapArrayList.add(dayStepDataMap);
            }
            dayStepDataMap.put("DeviceData", dayStepDataMapArrayList);
          }
        }
      });
    }
      @Override
      public void onFail(int error) {
          handler.post(new Runnable() {
              @Override
              public void run() {
                  HashMap<String, Object> resultMap = new HashMap<>();
                  resultMap.put("Dic", "Receive Fail");
                  resultMap.put("DataType", "dicError");
                  channel.invokeMethod("error", resultMap);
              }
          });

       }

    @Override
    public void onDeleteSuccess() {
    }

    @Override
    public void onDeleteFail() {
      handler.post(new Runnable() {
        @Override
        public void run() {
          HashMap<String, Object> resultMap = new HashMap<>();
          resultMap.put("Dic", "Receive Fail");
          resultMap.put("DataType", "dicError");
          channel.invokeMethod("error", resultMap);
        }
      });

    }
  };
  /**
   * The outcome of the cms50s delete is only logged, and these callbacks run without posting to
   * the handler.
   */
  private final SessionCallback cms50SDeleteCallback = new SessionCallback() {
    @Override
    public void onSuccess(int type) {
      Log.e(TAG, "cms50s数据删除成功");
    }

    @Override
    public void onFail(int error) {
      Log.e(TAG, "cms50s数据删除失败");
    }
  };
  //eventchannel
  private final RealtimeCallback cms50SRealtimeCallback = new RealtimeCallback() {
    @Override
    public void onRealtimeWaveData(final int signalIntensity,
                                   final int extra, final int pulseWave,
                                   final int barGraph, final int fingerState) {

      handler.post(new Runnable() {
        @Override
        public void run() {
          Map<String, Object> waveMap = new HashMap<>();
          waveMap.put("barGraph",String.valueOf(barGraph));
          waveMap.put("pulseWave",String.valueOf(pulseWave));
          waveMap.put("signalIntensity",String.valueOf(signalIntensity));
          Log.e(TAG, "1" );
          waveMap.put("state",fingerState == 0 ? "OK" : "fingerOut");
          Log.e(TAG, "waveMap"  + waveMap);

          HashMap<String, Object> resultMap = new HashMap<>();
          resultMap.put("Dic",waveMap);
          resultMap.put("DataType","dicWave");
          Log.e(TAG, "eventSinkData" + eventSinkData);


          if (eventSinkData != null) {
            eventSinkData.success(resultMap);
          }
        }
      });
    }

    @Override
    public void onSpo2Data(final int status, final int spo2, final int pr, final int pi) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> dataMap = new HashMap<>();
                if (status == 0) {
                    dataMap.put("PI", String.valueOf(pi));
                } else if (status == 1) {
                    dataMap.put("PI", "255.0");
                } else {
                    dataMap.put("PI", String.valueOf(pi));
                }
                dataMap.put("oxygen", String.valueOf(spo2));
                dataMap.put("pulse", String.valueOf(pr));
                dataMap.put("RR", "0");
                HashMap<String, Object> resultMap = new HashMap<>();
                resultMap.put("Dic", dataMap);
                resultMap.put("DataType", "dicValue");
                if (eventSinkData != null) {
                    eventSinkData.success(resultMap);
                }
            }
        });
    }

    @Override
    public void onRealtimeEnd() {
      handler.post(new Runnable() {
        @Override
        public void run() {
          Map<String, Object> stopMap = new HashMap<>();
          stopMap.put("OperateResult","Stop receive Realtime data successfully.");
          HashMap<String, Object> resultMap = new HashMap<>();
          resultMap.put("OperateResult",stopMap);
          resultMap.put("DataType","dicOperateResult");
          channel.invokeMethod("stopSpO2Real",resultMap);
        }
      });
    }

    @Override
    public void onFail(int error) {
      handler.post(new Runnable() {
        @Override
        public void run() {

          Map<String, Object> waveMap = new HashMap<>();
          waveMap.put("Dic","Receive realtime data failed.");
          waveMap.put("DataType","dicError");
          channel.invokeMethod("error",waveMap);
        }
      });

    }
  };
  /**
   * cms50s data comes back as a single record. A null time is sent as DataCount 0. Otherwise the
   * time parts, pulse and SpO2 are written into continuousDataMap with DataCount 1, sent, and then
   * the stored data on the device is deleted.
   */
  private final ResultCallback cms50SCommunicateCallback = new ResultCallback() {
    @Override
    public void onSuccess(final Spo2Result resultData) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          if (resultData.getTime() == null) {
            continuousDataMap.put("DataCount",0);
            HashMap<String, Object> resultMap = new HashMap<>();
            resultMap.put("Dic",continuousDataMap);
            resultMap.put("DataType","dicData");
            channel.invokeMethod("receiveData",resultMap);
          } else {
            Map<String, Object> continuousMap = new HashMap<>();

            // The same fixed-offset time layout is used here as in the Spo2Sdk pieces, with
            // seconds taken from offset 17 to the end of the string.
            String yearStr = resultData.getTime().substring(0, 4);  //年
            String monthStr = resultData.getTime().substring(5, 7); //月
            String dayStr = resultData.getTime().substring(8, 10);  //日
            String hourStr = resultData.getTime().substring(11, 13);  //时
            String minStr = resultData.getTime().substring(14, 16);  //分
            String secStr = resultData.getTime().substring(17);  //秒

            continuousMap.put("year",Integer.parseInt(yearStr));
            continuousMap.put("month",Integer.parseInt(monthStr));
            continuousMap.put("day",Integer.parseInt(dayStr));
            continuousMap.put("hour",Integer.parseInt(hourStr));
            continuousMap.put("minute",Integer.parseInt(minStr));
            continuousMap.put("second",Integer.parseInt(secStr));
            continuousMap.put("dataLength",resultData.getDataLength());
            continuousDataMap.put("BasicInfo",continuousMap);
            continuousDataMap.put("Pulse",resultData.getPulse());
            continuousDataMap.put("SpO2",resultData.getSpO2());
            continuousDataMap.put("DataCount",1);
            HashMap<String, Object> resultMap = new HashMap<>();
            resultMap.put("Dic",continuousDataMap);
            resultMap.put("DataType","dicData");
            channel.invokeMethod("receiveData",resultMap);
            cms50sSdk.deleteData(cms50SDeleteCallback);
          }
        }
      });
    }

    @Override
    public void onFail(int error) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          HashMap<String, Object> resultMap = new HashMap<>();
          resultMap.put("Dic","Receive Fail");
          resultMap.put("DataType","dicError");
          channel.invokeMethod("error",resultMap);
        }
      });

    }
  };

  /**
   * Decides whether the device holds new data. Any "DATA" in the text returns true. Otherwise the
   * six digits after "DT" are read as yyMMdd and compared with today's yy-MM-dd in local time, and
   * any difference returns true. An empty string returns false.
   */
  private boolean determineNeedToConnectWithManufacturerDataString(String manufacturerDataStr) {
    boolean needToConnect = false;

    // 厂商数据中含有"DATA"时需要连接
    if (manufacturerDataStr.contains("DATA")) {
        return true;
    }

    // 否则取"DT"之后的yyMMdd日期，与今天不同时需要连接
    if (manufacturerDataStr.length() >= 8) {
        // For "ABDTyyMMdd", index is 2 and the length is 10, which is at least 2 + 8. Year, month
        // and day come from 4–5, 6–7 and 8–9. If "DT" is missing, index is -1 and characters 1–6
        // are read instead.
        int index = manufacturerDataStr.indexOf("DT");
        if (manufacturerDataStr.length() >= index + 8) {
            String yearStr = manufacturerDataStr.substring(index + 2, index + 4);
            String monthStr = manufacturerDataStr.substring(index + 4, index + 6);
            String dayStr = manufacturerDataStr.substring(index + 6, index + 8);

            String deviceDateStr = yearStr + "-" + monthStr + "-" + dayStr;
            Date currentDate = Calendar.getInstance().getTime();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yy-MM-dd");
            String nowDateStr = dateFormat.format(currentDate);
            Log.e(TAG, "deviceDate = " + deviceDateStr);
            Log.e(TAG, "nowDateStr = " + nowDateStr);

            if (!deviceDateStr.equals(nowDateStr)) {
                needToConnect = true;
            }
        }

    }

    return needToConnect;
}

// 在广播数据中查找类型为0xff的厂商自定义数据段
private byte[] getManufacturerSpecificData(byte[] data){
    // Walks the advertisement as length–type–payload segments, and returns the payload of the
    // first segment whose type byte is 0xFF. For [2,01,06, 5,FF,a,b,c,d]: the first segment has
    // type 01 and is skipped to index 3; the second has length 5 and type FF, and four bytes
    // a,b,c,d are copied. If none match, null is returned.
    int maxIndex = data.length - 1;
    int currentIndex = 0;
    int length = 0;
    while (currentIndex < maxIndex) {
        length = data[currentIndex] & 0xff;
        // length counts the type byte plus the payload, so the last payload byte is
        // data[currentIndex + length]. Requiring that to be at most maxIndex keeps the copy inside
        // the array.
        if (length > 0 && currentIndex + length <= maxIndex
                && (byte) 0xff == data[currentIndex + 1]) {
            byte manufacturerSpecific[] = new byte[length - 1];
            for (int i = 0; i < length - 1; i++) {
                manufacturerSpecific[i] = data[currentIndex + 2 + i];
            }
            return manufacturerSpecific;
        }
        // Skips the length byte and the segment itself. A zero length byte moves one position, so
        // padding at the end is passed over.
        currentIndex += length + 1;
    }
    return null;
}
  @Override
  public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
    Log.e(TAG, "onAttachedToEngine");

    channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "valberia_ble");
    channel.setMethodCallHandler(this);
    eventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "valberia_ble_eventChannel_data");
    eventChannel.setStreamHandler(new EventChannel.StreamHandler() {
      @Override
      public void onListen(Object arguments, EventChannel.EventSink events) {
        Log.e(TAG, " eventSinkData onListen" + arguments);
        eventSinkData = events;

      }

      @Override
      public void onCancel(Object arguments) {
        Log.e(TAG, " eventSinkData onCancel" + arguments);
        eventSinkData = null;
      }
    });
    bleContext = flutterPluginBinding.getApplicationContext();
  }

  /**
   * Converts a downloaded ResultData into the nested map sent to receiveData, with a DeviceType, a
   * DataCount and a DeviceData list chosen by the SDK's device type. Device types other than the
   * five handled get an empty map.
   */
  private HashMap showResultData(ResultData data) {
    if (data != null) {
      resultDataMap = new HashMap<>();
      DeviceType deviceType = data.getDeviceType();
      Log.e(TAG, "接收数据的设备类型 = " + deviceType);
      List<Map<String, Object>> deviceDataList;
      // B-type records become flat string maps under CaseData. The single predicted set is
      // repeated under EstimateValue for every record, and it falls back to "0.0" strings when it
      // is absent.
      if (deviceType == DeviceType.SP70B || deviceType == DeviceType.SP80B) {
        resultDataMap.put("DeviceType", deviceName);
          Log.e(TAG, "接收数据的设备名称 = " + deviceName);
          if (data.getFVCDatas_B() != null) {
            deviceDataList = new ArrayList<>();
            Log.e(TAG, "DataCount = " + data.getFVCDatas_B().size());
            resultDataMap.put("DataCount", data.getFVCDatas_B().size());
            for (int i = 0; i < data.getFVCDatas_B().size(); i++) {
              FVCData_B tempFvcData = (FVCData_B) data.getFVCDatas_B().get(i);
              Map<String, Object> tempFvcDataMap = new HashMap<>();
              tempFvcDataMap.put("age", String.valueOf(tempFvcData.getAge()));
              tempFvcDataMap.put("CaseNumber", String.valueOf(tempFvcData.getNumber()));
              tempFvcDataMap.put("sex", String.valueOf(tempFvcData.getGender()));
              tempFvcDataMap.put("height", String.valueOf(tempFvcData.getHeight()));
              tempFvcDataMap.put("medication", String.valueOf(tempFvcData.getDrug()));
              tempFvcDataMap.put("standard", String.valueOf(tempFvcData.getStandardType()));
              tempFvcDataMap.put("year", String.valueOf(tempFvcData.getYear()));
              tempFvcDataMap.put("month", String.valueOf(tempFvcData.getMonth()));
              tempFvcDataMap.put("day", String.valueOf(tempFvcData.getDay()));
              tempFvcDataMap.put("hour", String.valueOf(tempFvcData.getHour()));
              tempFvcDataMap.put("minute", String.valueOf(tempFvcData.getMinute()));
              tempFvcDataMap.put("second", String.valueOf(tempFvcData.getSecond()));
              tempFvcDataMap.put("fvc", String.valueOf(tempFvcData.getFVC()));
              tempFvcDataMap.put("fev1", String.valueOf(tempFvcData.getFEV1()));
              tempFvcDataMap.put("fev1fvcRatio", String.valueOf(tempFvcData.getFEV1_FVC()));
              tempFvcDataMap.put("pef", String.valueOf(tempFvcData.getPEF()));

              Log.e(TAG, "DataCount = " + data.getFVCDatas_B().size());
            Map<String, Object> tempPredictedMap = new HashMap<>();
            if (data.getPredictedValues_B() != null) {
              PredictedValues_B tempPredictedValuesB = data.getPredictedValues_B();
              tempPredictedMap.put("estimate_FVC", tempPredictedValuesB.getFVC());
              tempPredictedMap.put("estimate_FEV1", tempPredictedValuesB.getFEV1());
              tempPredictedMap.put("estimate_FEV1_FVC", tempPredictedValuesB.getFEV1_FVC());
              tempPredictedMap.put("estimate_PEF", tempPredictedValuesB.getPEF());
            } else {
              tempPredictedMap.put("estimate_FVC", "0.0");
              tempPredictedMap.put("estimate_FEV1", "0.0");
              tempPredictedMap.put("estimate_FEV1_FVC", "0.0");
              tempPredictedMap.put("estimate_PEF", "0.0");
            }
            Map<String, Object> tempFvcDatamap = new HashMap<>();
            tempFvcDatamap.put("CaseData", tempFvcDataMap);
            tempFvcDatamap.put("EstimateValue", tempPredictedMap);
            deviceDataList.add(tempFvcDatamap);
            }
            resultDataMap.put("DeviceData", deviceDataList);
          } else {
            resultDataMap.put("DataCount", 0);
          }
      } else if (deviceType == DeviceType.SP70BEXP || deviceType == DeviceType.SP80BEXP) {
          resultDataMap.put("DeviceType", deviceName);
        if (data.getFVCDatas_BEXP() != null && data.getWaveDatas() != null) {
          deviceDataList = new ArrayList<>();
          resultDataMap.put("DataCount",data.getFVCDatas_BEXP().size());
          for (int i = 0; i < data.getFVCDatas_BEXP().size(); i++) {
            FVCData_BEXP tempFvcData = (FVCData_BEXP) data.getFVCDatas_BEXP().get(i);
            Map<String, Object> tempFvcMap = new HashMap<>();
            Map<String, Object> tempMeasurementMap = new HashMap<>();
            Map<String, Object>  tempTimesMap= new HashMap<>();

            tempTimesMap.put("Year", String.valueOf(tempFvcData.getYear())); //年
            tempTimesMap.put("Month", String.valueOf(tempFvcData.getMonth())); //月
            tempTimesMap.put("Day", String.valueOf(tempFvcData.getDay()));  //日
            tempTimesMap.put("Hour", String.valueOf(tempFvcData.getHour()));  //时
            tempTimesMap.put("Minute", String.valueOf(tempFvcData.getMinute()));  //分
            tempTimesMap.put("Second", String.valueOf(tempFvcData.getSecond()));  //秒
            Map<String, Object> tempResultMap = new HashMap<>();
            tempResultMap.put("FVC", tempFvcData.getFVC());
            tempResultMap.put("FEV0.5", tempFvcData.getFEV05());
            tempResultMap.put("FEV1", tempFvcData.getFEV1());
            tempResultMap.put("FEV1/FVC", tempFvcData.getFEV1_FVC());
            tempResultMap.put("FEV3", tempFvcData.getFEV3());
            tempResultMap.put("FEV6", tempFvcData.getFEV6());
            tempResultMap.put("PEF", tempFvcData.getPEF());
            tempResultMap.put("FEF25", tempFvcData.getFEF25());
            tempResultMap.put("FEF50", tempFvcData.getFEF50());
            tempResultMap.put("FEF75", tempFvcData.getFEF75());
            tempResultMap.put("FEF2575", tempFvcData.getFEF2575());
            tempResultMap.put("PEFT", tempFvcData.getPEFT());
            tempResultMap.put("EVOL", tempFvcData.getEVOL());

            tempMeasurementMap.put("Date_time",tempTimesMap);
            tempMeasurementMap.put("MeasurementData",tempResultMap);
            tempMeasurementMap.put("Age", String.valueOf(tempFvcData.getAge()));
            tempMeasurementMap.put("CaseID", String.valueOf(tempFvcData.getNumber()));
            tempMeasurementMap.put("Gender", String.valueOf(tempFvcData.getGender()));
            tempMeasurementMap.put("Height", String.valueOf(tempFvcData.getHeight()));
            tempMeasurementMap.put("Medical", String.valueOf(tempFvcData.getDrug()));
            tempMeasurementMap.put("Standard", String.valueOf(tempFvcData.getStandardType()));
            tempMeasurementMap.put("Ethnicity", String.valueOf(tempFvcData.getRegion()));

            List<Map<String, Object>> deviceDataArray = new ArrayList<>();
            WaveData waveData = (WaveData) data.getWaveDatas().get(i);

            for (int j = 0; j < waveData.getWaveCount(); j++) {
              HashMap<String, Object> waveMap = new HashMap<>();
              waveMap.put("Time",waveData.getTimes()[j]);
              waveMap.put("FlowRate",waveData.getSpeeds()[j]);
              waveMap.put("Capacity",waveData.getVolumes()[j]);
              deviceDataArray.add(waveMap);
            }



            tempFvcMap.put("CaseData",tempMeasurementMap);
            tempFvcMap.put("WaveData",deviceDataArray);
            Map<String, Object> tempPredictedMap = new HashMap<>();
            // A single predicted set gives real estimates with "0" in every LIN and Z slot.
            // Otherwise the per-record array at index i is used, with empty strings replaced by
            // "0" (estimate_FEV1 is passed as it is). With neither, EstimateValue is left out.
            if (data.getPredictedValues_BEXP() != null) {
              PredictedValues_BEXP tempPredictedValuesBexp = data.getPredictedValues_BEXP();
              tempPredictedMap.put("standard", "0");
              tempPredictedMap.put("caseID","0");
              tempPredictedMap.put("estimate_FVC", tempPredictedValuesBexp.getFVC());
              tempPredictedMap.put("estimate_FVC_LIN", "0");
              tempPredictedMap.put("estimate_FVC_Z", "0");
              tempPredictedMap.put("estimate_FEV1", tempPredictedValuesBexp.getFEV1());
              tempPredictedMap.put("estimate_FEV1_LIN", "0");
              tempPredictedMap.put("estimate_FEV1_Z", "0");
              tempPredictedMap.put("estimate_FEV1_FVC", tempPredictedValuesBexp.getFEV1_FVC());
              tempPredictedMap.put("estimate_FEV1_FVC_LIN", "0");
              tempPredictedMap.put("estimate_FEV1_FVC_Z", "0");
              tempPredictedMap.put("estimate_PEF", tempPredictedValuesBexp.getPEF());
              tempPredictedMap.put("estimate_PEF_LIN", "0");
              tempPredictedMap.put("estimate_PEF_Z", "0");
              tempPredictedMap.put("estimate_FEF25", tempPredictedValuesBexp.getFEF25());
              tempPredictedMap.put("estimate_FEF25_LIN", "0");
              tempPredictedMap.put("estimate_FEF25_Z", "0");
              tempPredictedMap.put("estimate_FEF50", tempPredictedValuesBexp.getFEF50());
              tempPredictedMap.put("estimate_FEF50_LIN", "0");
              tempPredictedMap.put("estimate_FEF50_Z", "0");
              tempPredictedMap.put("estimate_FEF75", tempPredictedValuesBexp.getFEF75());
              tempPredictedMap.put("estimate_FEF75_LIN", "0");
              tempPredictedMap.put("estimate_FEF75_Z", "0");
              tempPredictedMap.put("estimate_FEF2575", tempPredictedValuesBexp.getFEF2575());
              tempPredictedMap.put("estimate_FEF2575_LIN", "0");
              tempPredictedMap.put("estimate_FEF2575_Z", "0");
              tempPredictedMap.put("estimate_FEV3", tempPredictedValuesBexp.getFEV3());
              tempPredictedMap.put("estimate_FEV3_LIN", "0");
              tempPredictedMap.put("estimate_FEV3_Z", "0");
              tempPredictedMap.put("estimate_FEV6", tempPredictedValuesBexp.getFEV6());
              tempPredictedMap.put("estimate_FEV6_LIN", "0");
              tempPredictedMap.put("estimate_FEV6_Z", "0");
              tempFvcMap.put("EstimateValue",tempPredictedMap);
            } else if (data.getPredictedValues_BEXPArrayList() != null) {
              // 每条记录对应一组预计值
              PredictedValues_BEXP tempPredictedValues = (PredictedValues_BEXP) data.getPredictedValues_BEXPArrayList().get(i);
              tempPredictedMap.put("standard", "0");
              tempPredictedMap.put("caseID","0");
              tempPredictedMap.put("estimate_FVC", tempPredictedValues.getFVC().isEmpty() ? "0" : tempPredictedValues.getFVC());
              tempPredictedMap.put("estimate_FVC_LIN", tempPredictedValues.getFVCLLN().isEmpty() ? "0" : tempPredictedValues.getFVCLLN());
              tempPredictedMap.put("estimate_FVC_Z", tempPredictedValues.getFVC_Z_Score().isEmpty() ? "0" : tempPredictedValues.getFVC_Z_Score());
              tempPredictedMap.put("estimate_FEV1", tempPredictedValues.getFEV1());
              tempPredictedMap.put("estimate_FEV1_LIN", tempPredictedValues.getFEV1LLN().isEmpty() ? "0" : tempPredictedValues.getFEV1LLN());
              tempPredictedMap.put("estimate_FEV1_Z", tempPredictedValues.getFEV1_Z_Score().isEmpty() ? "0" : tempPredictedValues.getFEV1_Z_Score());
              tempPredictedMap.put("estimate_FEV1_FVC", tempPredictedValues.getFEV1_FVC().isEmpty() ? "0" : tempPredictedValues.getFEV1_FVC());
              tempPredictedMap.put("estimate_FEV1_FVC_LIN", tempPredictedValues.getFEV1_FVCLLN().isEmpty() ? "0" : tempPredictedValues.getFEV1_FVCLLN());
              tempPredictedMap.put("estimate_FEV1_FVC_Z", tempPredictedValues.getFEV1_FVC_Z_Score().isEmpty() ? "0" : tempPredictedValues.getFEV1_FVC_Z_Score());
              tempPredictedMap.put("estimate_PEF", tempPredictedValues.getPEF().isEmpty() ? "0" : tempPredictedValues.getPEF());
              tempPredictedMap.put("estimate_PEF_LIN", tempPredictedValues.getPEFLLN().isEmpty() ? "0" : tempPredictedValues.getPEFLLN());
              tempPredictedMap.put("estimate_PEF_Z", tempPredictedValues.getPEF_Z_Score().isEmpty() ? "0" : tempPredictedValues.getPEF_Z_Score());
              tempPredictedMap.put("estimate_FEF25", tempPredictedValues.getFEF25().isEmpty() ? "0" : tempPredictedValues.getFEF25());
              tempPredictedMap.put("estimate_FEF25_LIN", tempPredictedValues.getFEF25LLN().isEmpty() ? "0" : tempPredictedValues.getFEF25LLN());
              tempPredictedMap.put("estimate_FEF25_Z", tempPredictedValues.getFEF25_Z_Score().isEmpty() ? "0" : tempPredictedValues.getFEF25_Z_Score());
              tempPredictedMap.put("estimate_FEF50", tempPredictedValues.getFEF50().isEmpty() ? "0" : tempPredictedValues.getFEF50());
              tempPredictedMap.put("estimate_FEF50_LIN", tempPredictedValues.getFEF50LLN().isEmpty() ? "0" : tempPredictedValues.getFEF50LLN());
              tempPredictedMap.put("estimate_FEF50_Z", tempPredictedValues.getFEF50_Z_Score().isEmpty() ? "0" : tempPredictedValues.getFEF50_Z_Score());
              tempPredictedMap.put("estimate_FEF75", tempPredictedValues.getFEF75().isEmpty() ? "0" : tempPredictedValues.getFEF75());
              tempPredictedMap.put("estimate_FEF75_LIN", tempPredictedValues.getFEF75LLN().isEmpty() ? "0" : tempPredictedValues.getFEF75LLN());
              tempPredictedMap.put("estimate_FEF75_Z", tempPredictedValues.getFEF75_Z_Score().isEmpty() ? "0" : tempPredictedValues.getFEF75_Z_Score());
              tempPredictedMap.put("estimate_FEF2575", tempPredictedValues.getFEF2575().isEmpty() ? "0" : tempPredictedValues.getFEF2575());
              tempPredictedMap.put("estimate_FEF2575_LIN", tempPredictedValues.getFEF2575LLN().isEmpty() ? "0" : tempPredictedValues.getFEF2575LLN());
              tempPredictedMap.put("estimate_FEF2575_Z", tempPredictedValues.getFEF2575_Z_Score().isEmpty() ? "0" : tempPredictedValues.getFEF2575_Z_Score());
              tempPredictedMap.put("estimate_FEV3", tempPredictedValues.getFEV3().isEmpty() ? "0" : tempPredictedValues.getFEV3());
              tempPredictedMap.put("estimate_FEV3_LIN", tempPredictedValues.getFEV3LLN().isEmpty() ? "0" : tempPredictedValues.getFEV3LLN());
              tempPredictedMap.put("estimate_FEV3_Z", tempPredictedValues.getFEV3_Z_Score().isEmpty() ? "0" : tempPredictedValues.getFEV3_Z_Score());
              tempPredictedMap.put("estimate_FEV6", tempPredictedValues.getFEV6().isEmpty() ? "0" : tempPredictedValues.getFEV6());
              tempPredictedMap.put("estimate_FEV6_LIN", tempPredictedValues.getFEV6LLN().isEmpty() ? "0" : tempPredictedValues.getFEV6LLN());
              tempPredictedMap.put("estimate_FEV6_Z", tempPredictedValues.getFEV6_Z_Score().isEmpty() ? "0" : tempPredictedValues.getFEV6_Z_Score());
              tempFvcMap.put("EstimateValue",tempPredictedMap);
            }
            deviceDataList.add(tempFvcMap);


          }
          resultDataMap.put("DeviceData", deviceDataList);
        } else {
          resultDataMap.put("DataCount", 0);
        }
      } else if (deviceType == DeviceType.SP10) {
          resultDataMap.put("DeviceType", deviceName);
        if (data.getFVCDatas_SP10() != null && data.getWaveDatas() != null) {
          deviceDataList = new ArrayList<>();
          // On this branch DataCount is a String, both for the count and for the "0" fallback,
          // while the B and EXP branches send integers. Dart has to accept both forms.
          resultDataMap.put("DataCount", String.valueOf(data.getFVCDatas_SP10().size()));
          for (int i = 0; i < data.getFVCDatas_SP10().size(); i++) {
            FVCData_BEXP tempFvcData = (FVCData_SP10) data.getFVCDatas_SP10().get(i);
            Map<String, Object> tempFvcDataMap = new HashMap<>();
            Map<String, Object> tempMeasurement1Map = new HashMap<>();
            Map<String, Object> tempTimeMap= new HashMap<>();

            tempTimeMap.put("Year", String.valueOf(tempFvcData.getYear())); //年
            tempTimeMap.put("Month", String.valueOf(tempFvcData.getMonth())); //月
            tempTimeMap.put("Day", String.valueOf(tempFvcData.getDay()));  //日
            tempTimeMap.put("Hour", String.valueOf(tempFvcData.getHour()));  //时
            tempTimeMap.put("Minute", String.valueOf(tempFvcData.getMinute()));  //分
            tempTimeMap.put("Second", String.valueOf(tempFvcData.getSecond()));  //秒
            Map<String, Object> tempResultMap = new HashMap<>();
            tempResultMap.put("FVC", tempFvcData.getFVC());
            tempResultMap.put("FEV0.5", tempFvcData.getFEV05());
            tempResultMap.put("FEV1", tempFvcData.getFEV1());
            tempResultMap.put("FEV1/FVC", tempFvcData.getFEV1_FVC());
            tempResultMap.put("FEV3", tempFvcData.getFEV3());
            tempResultMap.put("FEV6", tempFvcData.getFEV6());
            tempResultMap.put("PEF", tempFvcData.getPEF());
            tempResultMap.put("FEF25", tempFvcData.getFEF25());
            tempResultMap.put("FEF50", tempFvcData.getFEF50());
            tempResultMap.put("FEF75", tempFvcData.getFEF75());
            tempResultMap.put("FEF2575", tempFvcData.getFEF2575());
            tempResultMap.put("PEFT", tempFvcData.getPEFT());
            tempResultMap.put("EVOL", tempFvcData.getEVOL());

            tempMeasurement1Map.put("Date_time",tempTimeMap);
            tempMeasurement1Map.put("MeasurementData",tempResultMap);
            tempMeasurement1Map.put("Age", String.valueOf(tempFvcData.getAge()));
            tempMeasurement1Map.put("CaseID", String.valueOf(tempFvcData.getNumber()));
            tempMeasurement1Map.put("Gender", String.valueOf(tempFvcData.getGender()));
            tempMeasurement1Map.put("Height", String.valueOf(tempFvcData.getHeight()));
            tempMeasurement1Map.put("Medical", String.valueOf(tempFvcData.getDrug()));
            tempMeasurement1Map.put("Standard", String.valueOf(tempFvcData.getStandardType()));

            List<Map<String, Object>> deviceDataArray = new ArrayList<>();
            WaveData waveData = (WaveData) data.getWaveDatas().get(i);

            for (int j = 0; j < waveData.getWaveCount(); j++) {
              HashMap<String, Object> waveMap = new HashMap<>();
              waveMap.put("Time",waveData.getTimes()[j]);
              waveMap.put("FlowRate",waveData.getSpeeds()[j]);
              waveMap.put("Capacity",waveData.getVolumes()[j]);
              deviceDataArray.add(waveMap);
            }
            tempFvcDataMap.put("CaseData",tempMeasurement1Map);
            tempFvcDataMap.put("WaveData",deviceDataArray);
            if (data.getPredictedValues_SP10() != null) {
              Map<String, Object> tempPredictedMap = new HashMap<>();
              PredictedValues_BEXP tempPredictedValuesBexp = data.getPredictedValues_SP10();

              tempPredictedMap.put("standard", "0");

              tempPredictedMap.put("caseID","0");
              tempPredictedMap.put("estimate_FVC", tempPredictedValuesBexp.getFVC());
              tempPredictedMap.put("estimate_FVC_LIN", "0");
              tempPredictedMap.put("estimate_FVC_Z", "0");
              tempPredictedMap.put("estimate_FEV1", tempPredictedValuesBexp.getFEV1());
              tempPredictedMap.put("estimate_FEV1_LIN", "0");
              tempPredictedMap.put("estimate_FEV1_Z", "0");
              tempPredictedMap.put("estimate_FEV1_FVC", tempPredictedValuesBexp.getFEV1_FVC());
              tempPredictedMap.put("estimate_FEV1_FVC_LIN", "0");
              tempPredictedMap.put("estimate_FEV1_FVC_Z", "0");
              tempPredictedMap.put("estimate_PEF", tempPredictedValuesBexp.getPEF());
              tempPredictedMap.put("estimate_PEF_LIN", "0");
              tempPredictedMap.put("estimate_PEF_Z", "0");
              tempPredictedMap.put("estimate_FEF25", tempPredictedValuesBexp.getFEF25());
              tempPredictedMap.put("estimate_FEF25_LIN", "0");
              tempPredictedMap.put("estimate_FEF25_Z", "0");
              tempPredictedMap.put("estimate_FEF50", tempPredictedValuesBexp.getFEF50());
              tempPredictedMap.put("estimate_FEF50_LIN", "0");
              tempPredictedMap.put("estimate_FEF50_Z", "0");
              tempPredictedMap.put("estimate_FEF75", tempPredictedValuesBexp.getFEF75());
              tempPredictedMap.put("estimate_FEF75_LIN", "0");
              tempPredictedMap.put("estimate_FEF75_Z", "0");
              tempPredictedMap.put("estimate_FEF2575", tempPredictedValuesBexp.getFEF2575());
              tempPredictedMap.put("estimate_FEF2575_LIN", "0");
              tempPredictedMap.put("estimate_FEF2575_Z", "0");
              tempPredictedMap.put("estimate_FEV3", tempPredictedValuesBexp.getFEV3());
              tempPredictedMap.put("estimate_FEV3_LIN", "0");
              tempPredictedMap.put("estimate_FEV3_Z", "0");
              tempPredictedMap.put("estimate_FEV6", tempPredictedValuesBexp.getFEV6());
              tempPredictedMap.put("estimate_FEV6_LIN", "0");
              tempPredictedMap.put("estimate_FEV6_Z", "0");

              tempFvcDataMap.put("EstimateValue",tempPredictedMap);
            }
            deviceDataList.add(tempFvcDataMap);
          }
          resultDataMap.put("DeviceData", deviceDataList);

        } else {
          resultDataMap.put("DataCount", "0");
        }
      }
    }
    return resultDataMap;
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
    // Both handlers are detached, every SDK is released as stopSearchDevice does, and pending
    // posts (rescans, replies) are dropped, so nothing reaches the dead channels.
    channel.setMethodCallHandler(null);
    eventChannel.setStreamHandler(null);
    eventSinkData = null;
    if (sdk != null) { sdk.disconnect(); sdk.stopLeScan(); sdk = null; }
    if (sp90Sdk != null) { sp90Sdk.disconnect(); sp90Sdk.stopScan(); sp90Sdk = null; }
    if (rtSdk != null) { rtSdk.disconnect(); rtSdk.stopLeScan(); rtSdk = null; }
    if (spO2Sdk != null) { spO2Sdk.stopScan(); spO2Sdk.disconnect(); spO2Sdk = null; }
    if (cms50sSdk != null) { cms50sSdk.stopScan(); cms50sSdk = null; }
    handler.removeCallbacksAndMessages(null);
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    callMethod = call.method;
    if (call.method.equals("getPlatformVersion")) {
      result.success("Android " + android.os.Build.VERSION.RELEASE);
      return;
    } else if (call.method.equals("startSearch")) {
      // A new search re-enables auto-rescan and saves the prefix that scan callbacks and later
      // calls route on. Scanning starts only when the chosen SDK field is null, so a second
      // startSearch without stopSearchDevice does not scan again.
      needReSearch = true;
      deviceName = call.argument("deviceName");
      if (deviceName.startsWith("RT10")) {
        if (rtSdk == null){
          rtSdk = new ValberiaRTSdk(bleContext);
          Log.e("valberia_ble_android", "sdk没有初始化" + callMethod);
          // RT10
          // 正式搜索蓝牙设备
          rtSdk.startLeScan( rtBleScanCallback, 0);
        }

      } else if (deviceName.startsWith("PULMO")) {
        // "PULMO90S" is tested before the general "PULMO" case, because both start with "PULMO".
        if (deviceName.startsWith("PULMO90S")) {
          if (sp90Sdk == null){
            sp90Sdk = new BleScanner(bleContext);
            sp90Sdk.setDebugMode(true);
            Log.e("valberia_ble_android", "sdk没有初始化" + callMethod);
            // 正式搜索蓝牙设备
            sp90Sdk.startScan( sp90BleScanCallback, 0);
          }

        } else {
          Log.e(TAG, "连接的是普通设备" + sdk);
          if (sdk == null){
            sdk = new ValberiaSdk(bleContext);
            sdk.init(true);
            Log.e("valberia_ble_android", "sdk没有初始化" + callMethod);
            // 正式搜索蓝牙设备
            sdk.startLeScan(bleScanCallback, 0);
          }
        }

      } else if (deviceName.startsWith("SpO2")) {
        // Each oximeter search resets the six result maps and their zero counts, even when the SDK
        // already exists. Data from an earlier session therefore does not carry into the next
        // transfer's reply.
        spO2DataMap = new HashMap<>();//数据字典
        pointDataMap = new HashMap<>();//单点数据字典
        dayStepDataMap = new HashMap<>();//24小时步数数据字典
        fiveStepDataMap = new HashMap<>();//5分钟步数数据字典
        ecgDataMap = new HashMap<>();//ecg数据字典
        continuousDataMap = new HashMap<>();//连续数据字典
        pointDataMap.put("DataCount", 0);  //默认0个单点数据
        dayStepDataMap.put("DataCount", 0);  //默认0个24小时步数数据
        fiveStepDataMap.put("DataCount", 0);  //默认0个5分钟步数据
        ecgDataMap.put("DataCount", 0);  //默认0个ECG数据
        continuousDataMap.put("DataCount", 0);  //默认0个连续数据
        if (spO2Sdk == null) {
          // Both oximeter SDKs are built together, because the Spo2Sdk scan passes "SpO211"
          // devices to cms50sSdk for connecting.
          cms50sSdk = new Cms50sSdk(bleContext);
          spO2Sdk = new Spo2Sdk(bleContext);
          spO2Sdk.setDebugMode(true);
          spO2Sdk.startScan(spO2BleScanCallback, 20000);
        }

      }
    } else if (call.method.equals("stopSearchDevice")) {
      // 停止搜索，无需参数
      if (deviceName != null) {
          if (deviceName.startsWith("PULMO") || deviceName.startsWith("RT10")) {
            if (deviceName.startsWith("RT10")) {
              if (rtSdk != null) {
                Log.e("valberia_ble_android", "sdk停止搜索" + callMethod);
                // RT10
                rtSdk.disconnect();
                rtSdk.stopLeScan();
                rtSdk = null;
              }
            } else if (deviceName.startsWith("PULMO90S")) {
              if (sp90Sdk != null) {
                Log.e("valberia_ble_android", "sdk停止搜索" + callMethod);
                // PULMO90S
                sp90Sdk.disconnect();
                sp90Sdk.stopScan();
                sp90Sdk = null;
              }
            } else {
              // 其他
              if (sdk != null) {
                Log.e("valberia_ble_android", "sdk停止搜索" + callMethod);
                sdk.disconnect();
                sdk.stopLeScan();
                sdk = null;
              }
            }
          } else if (deviceName.startsWith("SpO2")) {
            if (spO2Sdk != null) {
              spO2Sdk.stopScan();
            }
            // For "SpO211" the connection is held by cms50sSdk, so that is the one released.
            // Spo2Sdk only had its scan stopped; it is dropped too, so the next startSearch scans.
            if (deviceName.contains("SpO211")) {
              if (cms50sSdk != null) {
                Log.e("valberia_ble_android", "sdk停止搜索" + callMethod);
                cms50sSdk.stopScan();
                cms50sSdk = null;
              }
              spO2Sdk = null;
            } else {
              if (spO2Sdk != null) {
                spO2Sdk.disconnect();
                spO2Sdk = null;
              }
            }
          }
        }
    }  else if (call.method.equals("receiveData")) {
      // "PULMO" downloads go through ValberiaSdk, and the result comes back in
      // spOnOperateListener. Oximeter downloads empty the lists first so the new transfer does not
      // add to old records, and they route "SpO211" to cms50sSdk.
      if (deviceName.startsWith("PULMO")) {
          sdk.getData();

      } else if (deviceName.startsWith("SpO2")) {
        Log.e(TAG, "deviceName" + deviceName);
        if (deviceName.contains("SpO211")) {
          continuousDataList = new ArrayList<>();//连续数据
          cms50sSdk.getData(cms50SCommunicateCallback);
        } else {
          continuousDataList = new ArrayList<>();//连续数据
          if (deviceName.startsWith("SpO209") || deviceName.startsWith("SpO210")) {
            ecgDataList = new ArrayList<>();//ecg数据
            dayStepDataList = new ArrayList<>();//24小时步数数据
            minuteStepDataList = new ArrayList<>();//1分钟步数数据
          }
          spO2Sdk.getData(spO2communicateCallback);
        }
      }
    } else if (call.method.equals("setParamMethod")) {
        // Arguments are compared with equals against Integer values, so Dart must send gender,
        // standard, ethnicity and smoke as integers. Gender 0 is male and anything else is female.
        // Standards 0–4 map to ECCS, KNUDSON, USA, GLI and SBPT, and ethnicity is used only for
        // GLI (0–4) and SBPT (0–1).
        UserParams userParams = new UserParams();
        userParams.setAge((int) call.argument("age"));
        if (call.argument("gender").equals(0)) {
          userParams.setSex(UserParams.Sex.MALE);
        } else {
          userParams.setSex(UserParams.Sex.FEMALE);
        }
        userParams.setHeight((int) call.argument("height"));
        userParams.setWeight((int) call.argument("weight"));
        if (call.argument("standard").equals(0)) {
          userParams.setStandard(UserParams.Standard.ECCS);
        } else if (call.argument("standard").equals(1)) {
          userParams.setStandard(UserParams.Standard.KNUDSON);
        } else if (call.argument("standard").equals(2)) {
          userParams.setStandard(UserParams.Standard.USA);
        } else if (call.argument("standard").equals(3)) {
          userParams.setStandard(UserParams.Standard.GLI);
          if (call.argument("ethnicity").equals(0)) {
            userParams.setNation(0);
          } else if (call.argument("ethnicity").equals(1)) {
            userParams.setNation(1);
          } else if (call.argument("ethnicity").equals(2)) {
            userParams.setNation(2);
          } else if (call.argument("ethnicity").equals(3)) {
            userParams.setNation(3);
          } else if (call.argument("ethnicity").equals(4)) {
            userParams.setNation(4);
          }
        } else if (call.argument("standard").equals(4)) {
          userParams.setStandard(UserParams.Standard.SBPT);
          if (call.argument("ethnicity").equals(0)) {
            userParams.setNation(0);
          } else if (call.argument("ethnicity").equals(1)) {
            userParams.setNation(1);
          }
        }


        if (call.argument("smoke").equals(1)) {
          userParams.setSmoke(UserParams.Smoke.SMOKE);
        } else {
          userParams.setSmoke(UserParams.Smoke.NOSMOKE);
        }

        Log.e(TAG, "sdk.setUserParams");
        // The device's answer arrives later through onSuccess or onFail with OPERATE_SET_PARAMS on
        // setParamMethodOperator. This branch itself replies "Success" at once.
        sdk.setUserParams(userParams);
        Log.e(TAG, "result.success");
      } else if (call.method.equals("getPredictValue")) {
        // Works without a connected device. When no ValberiaSdk exists, a temporary one is made
        // and needClose remembers to release it. The values are returned directly as the result of
        // the call.
        boolean needClose = false;
        if (sdk == null) {
          sdk = new ValberiaSdk(bleContext);
          sdk.init(true);
          needClose = true;
        }

        UserParams userParams = new UserParams();
        userParams.setAge((int) call.argument("age"));
        if (call.argument("gender").equals(0)) {
          userParams.setSex(UserParams.Sex.MALE);
        } else {
          userParams.setSex(UserParams.Sex.FEMALE);
        }
        userParams.setHeight((int) call.argument("height"));
        userParams.setWeight((int) call.argument("weight"));
        if (call.argument("standard").equals(0)) {
          userParams.setStandard(UserParams.Standard.ECCS);
        } else if (call.argument("standard").equals(1)) {
          userParams.setStandard(UserParams.Standard.KNUDSON);
        } else if (call.argument("standard").equals(2)) {
          userParams.setStandard(UserParams.Standard.USA);
        } else if (call.argument("standard").equals(3)) {
          userParams.setStandard(UserParams.Standard.GLI);
          if (call.argument("ethnicity").equals(0)) {
            userParams.setNation(0);
          } else if (call.argument("ethnicity").equals(1)) {
            userParams.setNation(1);
          } else if (call.argument("ethnicity").equals(2)) {
            userParams.setNation(2);
          } else if (call.argument("ethnicity").equals(3)) {
            userParams.setNation(3);
          } else if (call.argument("ethnicity").equals(4)) {
            userParams.setNation(4);
          }
        } else if (call.argument("standard").equals(4)) {
          // Here SBPT ethnicity 0 and 1 become nations 5 and 6, whereas setParamMethod passes 0
          // and 1. Ethnicity is also passed again as the second argument of
          // getIdealPredictedValues.
          userParams.setStandard(UserParams.Standard.SBPT);
          if (call.argument("ethnicity").equals(0)) {
            userParams.setNation(5);
          } else if (call.argument("ethnicity").equals(1)) {
            userParams.setNation(6);
          }
        }
        Log.e(TAG, "是否吸烟" +call.argument("smoke") );

        if (call.argument("smoke").equals(1)) {
          userParams.setSmoke(UserParams.Smoke.SMOKE);
        } else {
          userParams.setSmoke(UserParams.Smoke.NOSMOKE);
        }
        IdealPredictedValues tempPredictedValuesBexp =  sdk.getIdealPredictedValues(userParams, (int) call.argument("ethnicity"));
        Map<String, Object> tempPredictedMap = new HashMap<>();

        tempPredictedMap.put("FVC", tempPredictedValuesBexp.getFVC());
        tempPredictedMap.put("PEF", tempPredictedValuesBexp.getPEF());
        tempPredictedMap.put("FEV1", tempPredictedValuesBexp.getFEV1());
        tempPredictedMap.put("FEV1FVC", tempPredictedValuesBexp.getFEV1FVC());
        tempPredictedMap.put("FEF2575", tempPredictedValuesBexp.getFEF2575());
        tempPredictedMap.put("FEF75", tempPredictedValuesBexp.getFEF75());
        tempPredictedMap.put("FEF50", tempPredictedValuesBexp.getFEF50());
        tempPredictedMap.put("FEF25", tempPredictedValuesBexp.getFEF25());
        tempPredictedMap.put("MVV", tempPredictedValuesBexp.getMVV());
        tempPredictedMap.put("ERV", tempPredictedValuesBexp.getERV());
        tempPredictedMap.put("FEV3", tempPredictedValuesBexp.getFEV3());
        tempPredictedMap.put("FEV6", tempPredictedValuesBexp.getFEV6());
        tempPredictedMap.put("RRVC", tempPredictedValuesBexp.getRRVC());
        tempPredictedMap.put("RRMVV", tempPredictedValuesBexp.getRRMVV());
        tempPredictedMap.put("FET", tempPredictedValuesBexp.getFET());
        tempPredictedMap.put("EVOL", tempPredictedValuesBexp.getEVOL());
        tempPredictedMap.put("FIVC", tempPredictedValuesBexp.getFIVC());
        tempPredictedMap.put("FIV1", tempPredictedValuesBexp.getFIV1());
        tempPredictedMap.put("PIF", tempPredictedValuesBexp.getPIF());
        tempPredictedMap.put("FIF2575", tempPredictedValuesBexp.getFIF2575());
        tempPredictedMap.put("FIF75", tempPredictedValuesBexp.getFIF75());
        tempPredictedMap.put("FIF50", tempPredictedValuesBexp.getFIF50());
        tempPredictedMap.put("FIF25", tempPredictedValuesBexp.getFIF25());
        tempPredictedMap.put("FIV1FIVC", tempPredictedValuesBexp.getFIV1FIVC());
        tempPredictedMap.put("FEV1FEV6", tempPredictedValuesBexp.getFEV1FEV6());
        tempPredictedMap.put("FEV3FVC", tempPredictedValuesBexp.getFEV3FVC());
        tempPredictedMap.put("FEV6FVC", tempPredictedValuesBexp.getFEV6FVC());
        tempPredictedMap.put("IC", tempPredictedValuesBexp.getIC());
        tempPredictedMap.put("EVC", tempPredictedValuesBexp.getEVC());
        tempPredictedMap.put("VC", tempPredictedValuesBexp.getVC());
        tempPredictedMap.put("IVC", tempPredictedValuesBexp.getIVC());
        tempPredictedMap.put("IRV", tempPredictedValuesBexp.getIRV());
        tempPredictedMap.put("TV", tempPredictedValuesBexp.getTV());
        tempPredictedMap.put("VE", tempPredictedValuesBexp.getVE());
        tempPredictedMap.put("ELA", tempPredictedValuesBexp.getELA());
        Log.e(TAG, "获得的预计值" + tempPredictedMap);
          // The temporary SDK is dropped, so a later startSearch finds sdk null and builds and
          // scans with its own instance.
          if (needClose == true){
              sdk = null;
          }
        result.success(tempPredictedMap);
        return;

      } else if (call.method.equals("setTrainParam")) {
      // 呼吸训练器设置参数
      TrainParams trainParams = new TrainParams();
      // Mode arrives as the string "1" or "2". Any other value leaves the mode unset on
      // TrainParams.
      if (call.argument("mode").equals("1")) {
        trainParams.setTrainMode(1);

      } else if (call.argument("mode").equals("2")){
        trainParams.setTrainMode(2);
      }

      // Targets arrive as decimal strings and are sent as integer hundredths, exact to the hundredth and
      // truncated past it. For example, "1.25" becomes 125, "2.1" 210, "1.257" 125 and "0.5" 50.
      trainParams.setTargetCapacity(new BigDecimal((String)call.argument("targetCapacity")).movePointRight(2).intValue());
      trainParams.setTargetFlow(new BigDecimal((String)call.argument("targetFlow")).movePointRight(2).intValue());
      // The target count must be a string of digits, because Integer.parseInt throws on anything
      // else before the parameters are sent.
      trainParams.setTargetNumber(Integer.parseInt((String)call.argument("targetCount")));
      rtSdk.setTrainParams(trainParams);
    } else if (call.method.equals("startTrain")) {
      // startTrain sends the command with argument 0, and stopTrain sends the same command with
      // argument 1. Because callMethod is then "stopTrain", onStopTrain answers on
      // stopTrainOperator.
      rtSdk.startTrain(0);
    } else if (call.method.equals("stopTrain")) {
      rtSdk.startTrain(1);
    } else if (call.method.equals("getImpedanceLevel")) {
      // The one-shot flag is cleared before the request, so the first impedance callback for this
      // call is answered.
      impedanceLevelSent = false;
      rtSdk.getImpedanceLevel();
    } else if (call.method.equals("receiveSpHistoryData")) {
      // 获取PULMO90S历史数据
      Log.e(TAG, "sp90接收历史数据的类型 = " + call.argument("dataType"));
      // The integer dataType selects which history is sent back. The records come through
      // onOneHistoryResult and end with onHistoryResultEnd or onHistoryResultEmpty.
      sp90Sdk.send((int)call.argument("dataType"));
    } else if (call.method.equals("startSpMeasure")) {
      Log.e(TAG, "sp90接收实时数据的类型 = " + call.arguments.toString());
      // The whole argument is the measure type, read by parsing call.arguments.toString().
      // stopSpMeasure sends the same setParams with 0 as the first value, and the answer comes
      // through onRealtimeMeasureState.
      sp90Sdk.setParams(2,
              Integer.parseInt(call.arguments.toString()),5);
    } else if (call.method.equals("stopSpMeasure")) {
      sp90Sdk.setParams(0,
              Integer.parseInt(call.arguments.toString()),5);
    } else if (call.method.equals("startSpO2Real")) {
      // 获取血氧实时数据
      if (deviceName.startsWith("SpO2")) {
        // Realtime oximeter data streams to the event sink, so Dart should listen before calling
        // this. "SpO211" uses the cms50s callback and other oximeter names use the Spo2Sdk
        // callback.
        if (deviceName.contains("SpO211")) {
          cms50sSdk.startRealtime(cms50SRealtimeCallback);
        } else {
          spO2Sdk.startRealtime(spO2RealtimeCallback);
        }
      }
      Log.e(TAG, "result.success");
    } else if (call.method.equals("stopSpO2Real")) {
      // 停止血氧实时数据
      if (deviceName.startsWith("SpO2")) {
        if (deviceName.contains("SpO211")) {
          cms50sSdk.stopRealtime();
        } else {
          spO2Sdk.stopRealtime();
        }
      }
    } else if (call.method.equals("cancelConnect")) {
        // 取消连接
        needReSearch = false;
        if (deviceName.startsWith("PULMO")) {
            if (sdk != null){
              sdk.disconnect();
            }

        }
      } else if (call.method.equals("synchronizeTime")) {
      // sp90Sdk must exist, so this works only after a "PULMO90S" startSearch, and success is
      // confirmed later by setTimeSuccess.
      sp90Sdk.synchronizeTime();
    } else {
      result.notImplemented();
      return;
    }
    // Every branch that did not return above replies "Success" right away, which means only that
    // the command was handed to the SDK.
    result.success("Success");
  }
}
