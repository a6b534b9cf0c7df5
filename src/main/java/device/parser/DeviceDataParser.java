/*
 * Turns a byte stream from a connected device into listener callbacks, and sends the follow-up
 * commands that drive multi-step reads. parseData appends incoming bytes to a shared queue and
 * starts a FrameReaderThread on first use. The thread takes one header byte, reads the fixed
 * number of bytes that header's frame needs, decodes it with FrameDecoder and reports the result.
 * Command methods write a request, record failType and errorCode, and start a timeout; failType
 * later decides how the storage-info and set-time replies are handled. A history read is a chain
 * of replies: the storage totals start it, each record frame asks for its wave samples, and the
 * last wave sample asks for the next record or sends the end command. Partly built results are
 * kept in instance fields between frames, so the frames of one result must arrive in order.
 */
package device.parser;

import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

import app.device.data.DetailedSession;
import app.device.data.MetricSession;
import app.device.data.ParamSessionA;
import app.device.data.ParamSessionB;
import app.device.data.ParamSessionC;
import app.device.data.ParamSessionD;
import app.device.data.ProfileSession;
import app.device.data.WaveSample;
import app.device.data.WaveSession;

import app.packet.FrameDecoder;
import device.BleScanner;
import device.DeviceBase;

/**
 * buffer, listener, failType, errorCode, historyCategory, recordCategory, recordsRead, tag and the
 * four totals are not declared here; they come from the DeviceBase hierarchy and are shared
 * between the command methods and the parser thread.
 */
public class DeviceDataParser extends DeviceBase {
    /**
     * Category 1 history record. Part 0 of a -31 record creates it, part 2 completes it, and it
     * goes to the listener with its samples when the last wave sample arrives.
     */
    private DetailedSession fvcRecord = null;
    /**
     * Category 2 history record, built from a single -31 frame and delivered after its final wave
     * sample.
     */
    private WaveSession svcRecord = null;
    /**
     * Category 3 history record, built from a single -31 frame and delivered after its final wave
     * sample.
     */
    private ProfileSession mvvRecord = null;
    /**
     * Category 4 history record, built from a single -31 frame and delivered after its final wave
     * sample.
     */
    private MetricSession mvRecord = null;
    /**
     * Realtime type 1 result, kept between its two -45 frames. Part 1 fills in its detail and
     * reports it.
     */
    private ParamSessionA realtimeSession = null;
    /**
     * A 102-byte wave payload being assembled from several frames. The realtime -45 type 1
     * sequence and the history -31 category 1 sequence both write into this one field, so their
     * frames must not interleave.
     */
    private byte[] pendingPayload = null;
    /**
     * Wave samples for the current history record. Each record frame allocates a new list, so a
     * list already handed to the listener is not added to again.
     */
    private ArrayList<WaveSample> historyEntries = null;
    /**
     * Counts display-order commands sent, starting at 1 for the first. The -5 handler raises it to
     * 2 when it sends the second part.
     */
    private int displayOrderParts = 1;
    private int orderOffset = 0;
    /**
     * Display order entries. More than 12 entries make the -5 handler send a second command with
     * part index 1, using orderOffset.
     */
    private int[] displayOrder = null;

    /**
     * Null until parseData first runs, and set back to null by startSession so that the next
     * parseData starts a new reader.
     */
    public FrameReaderThread parserThread = null;

    @Override
    public void startSession() {
        if (buffer != null) {
            buffer.clear();
        }
        if (parserThread != null) {
            parserThread.stopRunning();
            parserThread = null;
        }
    }

    @Override
    public void sendCommand(int historyCategory) {
        // The historyCategory picks what the storage reply (-32) reads. 0 reads every category, and
        // 1 to 4 read a single category.
        this.historyCategory = historyCategory;
        // Setting failType to 8 makes the -32 reply start a history read for historyCategory
        // instead of calling onStorageInfo.
        write(DeviceCommand.queryStorage());
        this.failType = 8;
        // errorCode is set after the write and before startTimeout; the storage reply later
        // replaces it with the value for the read it starts.
        errorCode = 900000;
        startTimeout();
    }

    @Override
    public void parseData(byte[] data) {

//收到的数据放在队列中进行解析
        if (buffer != null) {
            // Bytes are queued on the caller's thread and parsed on the reader thread, so this
            // returns without waiting for decoding. The reader may start taking bytes before this
            // loop finishes, because readBytes waits until enough have arrived.
            for (int i = 0; i < data.length; i++) {
                buffer.offer(data[i]);
            }
        }
        // The reader is created on the first data after construction or after startSession, and it
        // keeps the queue it was given at that moment.
        if (parserThread == null) {
            parserThread = new FrameReaderThread(buffer);
            parserThread.start();
        }
    }

    @Override
    public void setTime() {
        write(DeviceCommand.setTime());
        // failType 0 is the only value for which the -13 reply is acted on, so this call is what
        // lets setTimeSuccess fire.
        this.failType = 0;
        errorCode = 830000;
        startTimeout();
    }

    @Override
    public void configure(int disabledOrEnabled, int displayNumberOrOrder, int convertBleIndexOrder) {
        // The three arguments are passed unchanged to DeviceCommand.setDisplay. failType 6 is what
        // the -5 handler passes to onFail when the device answers with status 1.
        write(DeviceCommand.setDisplay(disabledOrEnabled,displayNumberOrOrder,convertBleIndexOrder));
        this.failType = 6;
        errorCode = 910004;
        startTimeout();
    }
    /**
     * Reads frames from the byte queue on its own thread. Every frame starts with one header byte
     * that fixes its length and layout, and each is decoded into frameBuffer at offset 0.
     */
    public class FrameReaderThread extends Thread {
        /**
         * volatile because stopRunning is called from another thread, such as startSession, while
         * run and readBytes poll this flag.
         */
        private volatile boolean running;
        private ConcurrentLinkedQueue<Byte> byteQueue;
        /**
         * The longest frame read is 64 bytes, so 128 is enough. The buffer is reused, so bytes
         * past the current frame's end still hold data from earlier frames.
         */
        private byte[] frameBuffer = new byte[128];

        public FrameReaderThread(ConcurrentLinkedQueue<Byte> buffer) {
            this.byteQueue = buffer;
            this.running = true;
        }

        public void stopRunning() {
            this.running = false;
        }

        //阻塞读，不够不返回
        public void readBytes(byte[] buffer, int index, int packetLength) {
            // Fills buffer[index] to buffer[index + packetLength - 1]; for example, index 1 and
            // length 3 fill bytes 1 to 3. When the queue is empty, i is stepped back and the same
            // slot is tried again at once, with no sleep. If running turns false, it returns early
            // and leaves the remaining slots as they were.
            for (int i = index; i < packetLength + index; i++) {
                if (!this.running) break;
                if (this.byteQueue != null && !this.byteQueue.isEmpty()) {       //当缓冲队列为空则等待
                    buffer[i] = byteQueue.poll().byteValue();
                } else {
                    i--;    //未取到有效数据，则减重取值
                    continue;
                }
            }
        }

        @Override
        public void run() {
            // Loops until stopRunning; each pass either handles one whole frame or sleeps briefly
            // when no byte is queued.
            while (this.running) {

                if (this.byteQueue != null && !this.byteQueue.isEmpty()) {

                    //阻塞读，不够不返回
                    readBytes(frameBuffer, 0, 1);

                    if (!this.running) break;
                    // Java bytes are signed, so header values are written as negatives; for
                    // example, the byte 0xD0 compares equal to -48. Each case reads a fixed number
                    // of further bytes, so a frame's length is that count plus one.
                    switch (frameBuffer[0]) {

                        //实时测量状态
                        case -48: {
                            // 4-byte frame; bits 0 to 6 of bytes 1 and 2 give state and
                            // measureType. It also cancels the pending timeout.
                            readBytes(frameBuffer, 1, 3);
                            cancelTimer();
                            int state = frameBuffer[1] & 0x7F;
                            int measureType = frameBuffer[2] & 0x7F;
                            if (listener != null) {
                                listener.onRealtimeMeasureState(state,measureType);
                            }
                        }
                        break;

                        //实时波形
                        case -47: {
                            //阻塞读，不够不返回
                            readBytes(frameBuffer, 1, 19);
                            // The decoder gets the whole 20-byte frame with the header at index 0.
                            // Unlike the history wave frame, no checksum is checked here.
                            WaveSample waveData = FrameDecoder.parseWaveSample(frameBuffer);
                            if (listener != null) {
                                listener.onRealtimeWave(waveData);
                            }
                        }
                        break;

                        //实时结果
                        case -45: {
                            // 64-byte frame. The low nibble of byte 1 is the result type and the
                            // high nibble is the part number.
                            readBytes(frameBuffer, 1, 63);
                            int resultType = frameBuffer[1] & 0xF;
                            // Two 7-bit groups make a 14-bit value, low group first. For example,
                            // byte 2 = 0x05 and byte 3 = 0x01 give 5 | (1 << 7) = 133.
                            int count = ((frameBuffer[2] & 0x7F) | ((frameBuffer[3] & 0x7F) << 0x7)) & 0xFFFF;
                            int total = ((frameBuffer[4] & 0x7F) | ((frameBuffer[5] & 0x7F) << 0x7)) & 0xFFFF;
                            // Type 1 spans two frames, and together they fill the 102-byte payload
                            // that parseWaveData decodes.
                            if (resultType == 1) {
                                int part = (frameBuffer[1] >> 4) & 0xF;
                                // Part 0 must come first, because it creates realtimeSession and
                                // pendingPayload, which part 1 writes into.
                                if (part == 0) {
                                    realtimeSession = new ParamSessionA();
                                    realtimeSession.setFlags(resultType);
                                    realtimeSession.setWidth(count);
                                    realtimeSession.setHeight(total);
                                    pendingPayload = new byte[102];
                                    // Bytes 6 to 61 become payload 0 to 55.
                                    System.arraycopy(frameBuffer, 6, pendingPayload, 0, 56);
                                } else if (part == 1) {
                                    // Bytes 2 to 47 become payload 56 to 101, so 56 + 46 fills all
                                    // 102 bytes before decoding and reporting.
                                    System.arraycopy(frameBuffer, 2, pendingPayload, 56, 46);
                                    realtimeSession.setDetail(FrameDecoder.parseWaveData(pendingPayload));
                                    if (listener != null) {
                                        listener.onRealtimeResult(realtimeSession);
                                    }
                                }
                            } else if (resultType == 2) {
                                // Types 2 to 4 fit in one frame. Their metrics start at byte 6 and
                                // are 24, 20 or 16 bytes long, in that order. Any other type is
                                // read and ignored.
                                ParamSessionD session = new ParamSessionD();
                                session.setFlags(resultType);
                                session.setWidth(count);
                                session.setHeight(total);
                                byte[] byte24 = new byte[24];
                                System.arraycopy(frameBuffer, 6, byte24, 0, 24);
                                session.setWave(FrameDecoder.parseFloatMetrics(byte24));
                                if (listener != null) {
                                    listener.onRealtimeResult(session);
                                }
                            } else if (resultType == 3) {
                                ParamSessionC session = new ParamSessionC();
                                session.setFlags(resultType);
                                session.setWidth(count);
                                session.setHeight(total);
                                byte[] byte20 = new byte[20];
                                System.arraycopy(frameBuffer, 6, byte20, 0, 20);
                                session.setProfile(FrameDecoder.parseBodyMetrics(byte20));
                                if (listener != null) {
                                    listener.onRealtimeResult(session);
                                }
                            } else if (resultType == 4) {
                                ParamSessionB session = new ParamSessionB();
                                session.setFlags(resultType);
                                session.setWidth(count);
                                session.setHeight(total);
                                byte[] byte16 = new byte[16];
                                System.arraycopy(frameBuffer, 6, byte16, 0, 16);
                                session.setMetric(FrameDecoder.parsePostureMetrics(byte16));
                                if (listener != null) {
                                    listener.onRealtimeResult(session);
                                }
                            }
                        }
                        break;

                        //实时测量结束
                        case -44: {
                            // 3-byte frame; byte 1 is reported as an unsigned value from 0 to 255.
                            readBytes(frameBuffer, 1, 2);
                            int result = frameBuffer[1] & 0xFF;
                            if (listener != null) {
                                listener.onRealtimeEnd(result);
                            }
                        }
                        break;

                        //校准结果
                        case -43: {
                            // 3-byte frame; byte 1 is reported as an unsigned value from 0 to 255.
                            readBytes(frameBuffer, 1, 2);
                            int result = frameBuffer[1] & 0xFF;
                            if (listener != null) {
                                listener.onCalibrateResult(result);
                            }
                        }
                        break;

                        //取消校准
                        case -42: {
                            // 2-byte frame; the second byte is read only to consume it and is not
                            // looked at.
                            readBytes(frameBuffer, 1, 1);
                            if (listener != null) {
                                listener.onCancelCalibrate();
                            }
                        }
                        break;

                        //FVC校准结果
                        case -41: {
                            // 7-byte frame. Bits 4 to 6 of byte 1 hold calibrateType, and bits 0
                            // to 3 hold the eighth bit of bytes 2 to 5 in turn, since those bytes
                            // carry only 7 bits each.
                            readBytes(frameBuffer, 1, 6);
                            int calibrateType = (frameBuffer[1] & 0x70) >> 4;
                            // Low byte from byte 2 with bit 0 of byte 1 as its top bit, high byte
                            // from byte 3 with bit 1, then divided by 100. For example, byte 1 =
                            // 0x01, byte 2 = 0x10 and byte 3 = 0x02 give 0x0290 = 656, which is
                            // 6.56.
                            float firstValue = (float) ((((short) (((frameBuffer[2] & 0x7F) | ((frameBuffer[1] & 0x1) << 0x7)) & 0xFF)
                                    | (short) (((frameBuffer[3] & 0x7F) | ((frameBuffer[1] & 0x2) << 0x6)) & 0xFF) << 0x8)
                                    & 0xFFFF) * 1.0) / 100.0f;
                            // secondValue uses the same scheme: byte 4 with bit 2 of byte 1 is the
                            // low byte, byte 5 with bit 3 is the high byte, and the result is
                            // divided by 100.
                            short lowByte = (short) (((frameBuffer[4] & 0x7F) | ((frameBuffer[1] & 0x4) << 0x5)) & 0xFF);
                            float secondValue = (float) ((((short) ((((frameBuffer[1] & 0x8) << 0x4) | (frameBuffer[5] & 0x7F)) & 0xFF) << 0x8
                                    | lowByte) & 0xFFFF) * 1.0) / 100.0f;
                            if (listener != null) {
                                listener.onCalibrateFVCResult(calibrateType, firstValue, secondValue);
                            }
                        }
                        break;

                        //温湿度、气压
                        case -11: {
                            // 9-byte frame. Bits 0 to 5 of byte 1 supply the eighth bit of bytes 2
                            // to 7. Each pair gives an unsigned 16-bit value, low byte first; byte
                            // 8 is read but not decoded.
                            readBytes(frameBuffer, 1, 8);
                            int temperature = ((short) ((frameBuffer[2] & 0x7F) | ((frameBuffer[1] & 0x01) << 0x7) & 0xFF) |
                                ((short) (frameBuffer[3] & 0x7F) | ((frameBuffer[1] & 0x02) << 0x6) & 0xFF) << 0x8) & 0xFFFF;
                            int humidity = ((short) ((frameBuffer[4] & 0x7F) | ((frameBuffer[1] & 0x04) << 0x5) & 0xFF) |
                                ((short) (frameBuffer[5] & 0x7F) | ((frameBuffer[1] & 0x08) << 0x4) & 0xFF) << 0x8) & 0xFFFF;
                            int pressure = ((short) ((frameBuffer[6] & 0x7F) | ((frameBuffer[1] & 0x10) << 0x3) & 0xFF) |
                                ((short) (frameBuffer[7] & 0x7F) | ((frameBuffer[1] & 0x20) << 0x2) & 0xFF) << 0x8) & 0xFFFF;
                            // All three readings are in tenths. For example, byte 2 = 0x7A with
                            // bit 0 of byte 1 set, and byte 3 = 0, gives 250, which is 25.0.
                            float temperatureVal = (float) ((double) temperature / 10);
                            float humidityVal = (float) ((double) humidity / 10);
                            float pressureVal = (float) ((double) pressure / 10);
                            if (listener != null) {
                                listener.onTemperatureHumidityPressure(temperatureVal, humidityVal, pressureVal);
                            }
                        }
                        break;

                        //校准系数
                        case -12: {
                            //阻塞读，不够不返回
                            readBytes(frameBuffer, 1, 8);
                            // The timeout is cancelled before the type is checked, so every -12
                            // reply ends it, even when the type is neither 0 nor 1.
                            cancelTimer();
                            int type = frameBuffer[1] & 0x7F;
                            if (type == 1) {
                                // Bits 0 to 3 of byte 3 are the eighth bits of bytes 4 to 7. Bytes
                                // 4 and 5 form i_rate and bytes 6 and 7 form e_rate, each low byte
                                // first; byte 2 is not decoded.
                                int i_rate = (((frameBuffer[4] & 0x7F) | ((frameBuffer[3] & 0x01) << 0x7)) & 0xFFFF
                                            | (((frameBuffer[5] & 0x7F) | ((frameBuffer[3] & 0x02) << 0x6)) & 0xFFFF) << 0x8) & 0xFFFF;
                                int eRateLow = ((frameBuffer[6] & 0x7F) | ((frameBuffer[3] & 0x04) << 0x5)) & 0xFFFF;
                                int e_rate = (((((frameBuffer[3] & 0x08) << 0x4) | (frameBuffer[7] & 0x7F)) & 0xFFFF) << 0x8
                                            | eRateLow) & 0xFFFF;

                                if (listener != null) {
                                    listener.onGetCalibrate(i_rate,e_rate);
                                }
                            } else if (type == 0) {
                                // Type 0 reports that new coefficients were accepted. Any other
                                // type only cancels the timer.
                                if (listener != null) {
                                    listener.onSetCalibrateSuccess();
                                }
                            }
                        }
                        break;

                        //删除结果
                        case -28: {
                            // 3-byte frame. A non-zero type is reported through onFail with
                            // whatever failType the last command left.
                            readBytes(frameBuffer, 1, 2);
                            int type = frameBuffer[1] & 0x7F;
                            if (type == 0) {
                                if (listener != null) {
                                    listener.onDeleteSuccess();
                                }
                            }else{
                                if (listener != null) {
                                    listener.onFail(failType,1);
                                }
                            }
                        }
                        break;

                        //读取并丢弃一个字节
                        case -16: {
                            // 2-byte frame whose contents are not used; reading it keeps the next
                            // header byte in step.
                            readBytes(frameBuffer, 1, 1);
                        }
                        break;

                        //设置时间
                        case -13: {
                            readBytes(frameBuffer, 1, 2);
                            // The reply is acted on only while failType is 0, the value setTime
                            // sets. A non-zero status cancels the timer but makes no callback, and
                            // the status byte is compared without masking.
                            if (failType == 0) {
                                cancelTimer();
                                int status = frameBuffer[1];
                                if (status == 0) {
                                    if (listener != null) {
                                        listener.setTimeSuccess();
                                    }
                                }
                            }
                        }
                        break;

                        //设置显示编号与顺序
                        case -5:{
                            readBytes(frameBuffer, 1, 2);
                            // A display order longer than 12 entries needs a second command. It is
                            // sent on the first acknowledgement only, because displayOrderParts
                            // reaches 2 here.
                            if(displayOrder != null && displayOrder.length > 12 && displayOrderParts < 2){
                                displayOrderParts++;
                                write(DeviceCommand.setDisplayOrder(orderOffset, displayOrder,1));
                            }
                            // Status 0 reports success and status 1 reports onFail with the
                            // current failType; other values make no callback.
                            int status = frameBuffer[1] & 0x7F;
                            if (status == 0) {
                                if (listener != null) {
                                    listener.onSetDisplayNumberAndOrderSuccess();
                                }
                            } else if (status == 1) {
                                if (listener != null) {
                                    listener.onFail(failType, 1);
                                }
                            }
                        }
                        break;

                        //存储信息
                        case -32: {
                            // 10-byte frame holding four 14-bit totals, each at most 16383. They
                            // are stored in shared fields so the wave handler can tell when a
                            // history read is finished.
                            readBytes(frameBuffer, 1, 9);
                            cancelTimer();
                            // For example, byte 1 = 0x03 and byte 2 = 0x01 give 3 | 128 = 131
                            // records.
                            fvcTotal = ((frameBuffer[1] & 0x7F) | ((frameBuffer[2] & 0x7F) << 0x7) & 0xFFFF);
                            svcTotal = ((frameBuffer[3] & 0x7F) | ((frameBuffer[4] & 0x7F) << 0x7) & 0xFFFF);
                            mvvTotal = ((frameBuffer[5] & 0x7F) | ((frameBuffer[6] & 0x7F) << 0x7) & 0xFFFF);
                            mvTotal = ((frameBuffer[7] & 0x7F) | ((frameBuffer[8] & 0x7F) << 0x7) & 0xFFFF);
                            Log.e(tag, "FVCTotalNumber = " + fvcTotal);
                            Log.e(tag, "SVCTotalNumber = " + svcTotal);
                            Log.e(tag, "MVVTotalNumber = " + mvvTotal);
                            Log.e(tag, "MVTotalNumber = " + mvTotal);
                            if (failType == 7) {
                                if (listener != null) {
                                    listener.onStorageInfo(fvcTotal,svcTotal,mvvTotal,mvTotal);
                                }
                            }else if (failType == 8){
                                // historyCategory 0 starts a read when any category has records.
                                // Values 1 to 4 start a read only when their own total is non-zero. An
                                // empty selection ends at once with onHistoryResultEmpty and no
                                // timeout.
                                if (historyCategory == 0) {
                                    if(fvcTotal+svcTotal+mvvTotal+mvTotal > 0) {
                                        // readHistory's first argument is 0 for the opening
                                        // request, 1 for each following record, and 126 or 127 for
                                        // the end command; the second argument is the category, or
                                        // 0 for all.
                                        write(DeviceCommand.readHistory(0,0));
                                        errorCode = 910000;
                                        startTimeout();
                                    }else{
                                        if (listener != null) {
                                            listener.onHistoryResultEmpty();
                                        }
                                    }
                                }else if (historyCategory == 1) {
                                    if(fvcTotal > 0) {
                                        write(DeviceCommand.readHistory(0,1));
                                        errorCode = 910001;
                                        startTimeout();
                                    }else{
                                        if (listener != null) {
                                            listener.onHistoryResultEmpty();
                                        }
                                    }
                                }else if (historyCategory == 2) {
                                    if(svcTotal > 0) {
                                        write(DeviceCommand.readHistory(0,2));
                                        errorCode = 910002;
                                        startTimeout();
                                    }else{
                                        if (listener != null) {
                                            listener.onHistoryResultEmpty();
                                        }
                                    }
                                }else if (historyCategory == 3) {
                                    if(mvvTotal > 0) {
                                        write(DeviceCommand.readHistory(0,3));
                                        errorCode = 910003;
                                        startTimeout();
                                    }else{
                                        if (listener != null) {
                                            listener.onHistoryResultEmpty();
                                        }
                                    }
                                }else if (historyCategory == 4) {
                                    if(mvTotal > 0) {
                                        write(DeviceCommand.readHistory(0,4));
                                        errorCode = 910004;
                                        startTimeout();
                                    }else{
                                        if (listener != null) {
                                            listener.onHistoryResultEmpty();
                                        }
                                    }
                                }
                            }

                        }
                        break;

                        //历史数据1 详情数据
                        case -31: {
                            //阻塞读，不够不返回
                            readBytes(frameBuffer, 1, 63);
                            // 64-byte frame. The low nibble of byte 2 is stored in the shared
                            // recordCategory so the wave handler knows which record to deliver.
                            // Bytes 3 and 4 form a 14-bit record index.
                            recordCategory = frameBuffer[2] & 0xF;
                            int recordIndex = ((frameBuffer[3] & 0x7F) | ((frameBuffer[4] & 0x7F) << 0x7)) & 0xFFFF;
                            // Frames whose byte 1 is 0x7E or 0x7F (126 or 127, the same values the
                            // end-of-read commands pass) are skipped. recordCategory is still updated
                            // from them.
                            if (frameBuffer[1] != 0x7E && frameBuffer[1] != 0x7F) {
                                // Category 1 spans three frames, numbered by the high nibble of
                                // byte 2. They must come in order 0, 1, 2, because part 0 creates
                                // fvcRecord and pendingPayload.
                                if(recordCategory == 1) {
                                    int type = (frameBuffer[2] >> 4) & 0xF;
                                    if(type == 0){
                                        fvcRecord = new DetailedSession();
                                        fvcRecord.setFlags(recordCategory);
                                        fvcRecord.setCount(recordIndex);
                                        byte[] summaryBytes = new byte[23];
                                        // Every category uses the same 23-byte summary at bytes 5
                                        // to 27. Category 1 also takes payload 0 to 33 from bytes
                                        // 28 to 61.
                                        System.arraycopy(frameBuffer, 5, summaryBytes, 0, 23);
                                        fvcRecord.setSummary(FrameDecoder.parseMeasureResult(summaryBytes));
                                        pendingPayload = new byte[102];
                                        System.arraycopy(frameBuffer, 28, pendingPayload, 0, 34);
                                    }else if(type == 1){
                                        // Bytes 5 to 60 become payload 34 to 89.
                                        System.arraycopy(frameBuffer, 5, pendingPayload, 34, 56);
                                    }else if(type == 2){
                                        // Bytes 5 to 16 become payload 90 to 101, so 34 + 56 + 12
                                        // = 102 bytes are complete before decoding.
                                        System.arraycopy(frameBuffer, 5, pendingPayload, 90, 12);
                                        fvcRecord.setDetail(FrameDecoder.parseWaveData(pendingPayload));
                                        // A fresh list is made before the samples are requested,
                                        // so it holds only this record's samples.
                                        historyEntries = new ArrayList<>();
                                        write(DeviceCommand.readHistoryWave(0));
                                        errorCode = 920000;
                                        startTimeout();
                                    }
                                }else if(recordCategory == 2) {
                                    // Categories 2 to 4 fit in one frame. Metrics follow the
                                    // summary at byte 28 and are 24, 20 or 16 bytes long. Other
                                    // category values, and part numbers other than 0 to 2, are
                                    // read and ignored.
                                    svcRecord = new WaveSession();
                                    svcRecord.setFlags(recordCategory);
                                    svcRecord.setCount(recordIndex);
                                    byte[] summaryBytes = new byte[23];
                                    System.arraycopy(frameBuffer, 5, summaryBytes, 0, 23);
                                    svcRecord.setSummary(FrameDecoder.parseMeasureResult(summaryBytes));
                                    byte[] byte24 = new byte[24];
                                    System.arraycopy(frameBuffer, 28, byte24, 0, 24);
                                    svcRecord.setWave(FrameDecoder.parseFloatMetrics(byte24));
                                    historyEntries = new ArrayList<>();
                                    write(DeviceCommand.readHistoryWave(0));
                                    errorCode = 920000;
                                    startTimeout();
                                }else if(recordCategory == 3) {
                                    mvvRecord = new ProfileSession();
                                    mvvRecord.setFlags(recordCategory);
                                    mvvRecord.setCount(recordIndex);
                                    byte[] summaryBytes = new byte[23];
                                    System.arraycopy(frameBuffer, 5, summaryBytes, 0, 23);
                                    mvvRecord.setSummary(FrameDecoder.parseMeasureResult(summaryBytes));
                                    byte[] byte20 = new byte[20];
                                    System.arraycopy(frameBuffer, 28, byte20, 0, 20);
                                    mvvRecord.setProfile(FrameDecoder.parseBodyMetrics(byte20));
                                    historyEntries = new ArrayList<>();
                                    write(DeviceCommand.readHistoryWave(0));
                                    errorCode = 920000;
                                    startTimeout();
                                }else if(recordCategory == 4) {
                                    mvRecord = new MetricSession();
                                    mvRecord.setFlags(recordCategory);
                                    mvRecord.setCount(recordIndex);
                                    byte[] summaryBytes = new byte[23];
                                    System.arraycopy(frameBuffer, 5, summaryBytes, 0, 23);
                                    mvRecord.setSummary(FrameDecoder.parseMeasureResult(summaryBytes));
                                    byte[] byte16 = new byte[16];
                                    System.arraycopy(frameBuffer, 28, byte16, 0, 16);
                                    mvRecord.setMetric(FrameDecoder.parsePostureMetrics(byte16));
                                    historyEntries = new ArrayList<>();
                                    write(DeviceCommand.readHistoryWave(0));
                                    errorCode = 920000;
                                    startTimeout();
                                }

                            }

                        }
                        break;

                        //历史数据2 波形数据
                        case -30: {
                            //阻塞读，不够不返回
                            readBytes(frameBuffer, 1, 19);
                            // 20-byte frame. FrameDecoder.checksum is given all 20 bytes,
                            // including byte 19, and its result is compared with byte 19 as a
                            // signed value.
                            byte[] frameCopy = new byte[20];
                            System.arraycopy(frameBuffer, 0, frameCopy, 0, 20);
                            int frameChecksum = frameBuffer[19];
                            int crc = FrameDecoder.checksum(frameCopy);
                            if (crc == frameChecksum) {
                                cancelTimer();
                                // A 28-bit counter made of four 7-bit groups, low group first. For
                                // example, byte 1 = 0x02, byte 2 = 0x01 and the rest zero give 2 +
                                // 128 = 130. A counter of 0 marks the record's last sample.
                                int waveCounter = (frameBuffer[1] & 0x7F) | ((frameBuffer[2] & 0x7F) << 0x7)
                                        | ((frameBuffer[3] & 0x7F) << 0xE) | ((frameBuffer[4] & 0x7F) << 0x15);
                                WaveSample sample = FrameDecoder.parseWaveSample(frameBuffer);
                                if (waveCounter == 0) {
                                    // The last sample is added before the list is delivered, so
                                    // the listener always gets at least one sample.
                                    historyEntries.add(sample);
                                    if (listener != null) {
                                        // The record is picked by the recordCategory of the latest
                                        // -31 frame; a value outside 1 to 4 delivers nothing, but
                                        // the read still moves on.
                                        if(recordCategory == 1) {
                                            listener.onOneHistoryResult(fvcRecord, historyEntries);
                                        }else if(recordCategory == 2) {
                                            listener.onOneHistoryResult(svcRecord, historyEntries);
                                        }else if(recordCategory == 3) {
                                            listener.onOneHistoryResult(mvvRecord, historyEntries);
                                        }else if(recordCategory == 4) {
                                            listener.onOneHistoryResult(mvRecord, historyEntries);
                                        }
                                    }
                                    // In read-all mode, recordsRead counts records across all four
                                    // categories. When it reaches the sum of the four totals, it
                                    // is reset to 0 and the end command is sent. Until then the
                                    // next record is requested.
                                    if (historyCategory == 0) {
                                        recordsRead++;
                                        if (recordsRead >= fvcTotal + svcTotal + mvvTotal + mvTotal) {
                                            recordsRead = 0;
                                            if(BleScanner.debugMode) {
                                                write(DeviceCommand.readHistory(127,0));
                                            }else{
                                                write(DeviceCommand.readHistory(126,0));
                                            }
                                            if (listener != null) {
                                                listener.onHistoryResultEnd();
                                            }
                                        }else {
                                            write(DeviceCommand.readHistory(1,0));
                                            errorCode = 910000;
                                            startTimeout();
                                        }
                                    }else if (historyCategory == 1) {
                                        // The read goes on while the index in the last record
                                        // frame is below the category total. For example, with a
                                        // total of 3, indexes 1 and 2 request the next record and
                                        // index 3 ends the read.
                                        if (fvcRecord.getCount() < fvcTotal) {
                                            write(DeviceCommand.readHistory(1,1));
                                            errorCode = 910001;
                                            startTimeout();
                                        }else{
                                            // The end command passes 127 when BleScanner.debugMode
                                            // is set and 126 otherwise; no timeout is started
                                            // after it.
                                            if(BleScanner.debugMode) {
                                                write(DeviceCommand.readHistory(127,1));
                                            }else{
                                                write(DeviceCommand.readHistory(126,1));
                                            }
                                            if (listener != null) {
                                                listener.onHistoryResultEnd();
                                            }
                                        }
                                    }else if (historyCategory == 2) {
                                        if (svcRecord.getCount() < svcTotal) {
                                            write(DeviceCommand.readHistory(1,2));
                                            errorCode = 910001;
                                            startTimeout();
                                        }else{
                                            if(BleScanner.debugMode) {
                                                write(DeviceCommand.readHistory(127,2));
                                            }else{
                                                write(DeviceCommand.readHistory(126,2));
                                            }
                                            if (listener != null) {
                                                listener.onHistoryResultEnd();
                                            }
                                        }
                                    }else if (historyCategory == 3) {
                                        if (mvvRecord.getCount() < mvvTotal) {
                                            write(DeviceCommand.readHistory(1,3));
                                            errorCode = 910002;
                                            startTimeout();
                                        }else{
                                            if(BleScanner.debugMode) {
                                                write(DeviceCommand.readHistory(127,3));
                                            }else{
                                                write(DeviceCommand.readHistory(126,3));
                                            }
                                            if (listener != null) {
                                                listener.onHistoryResultEnd();
                                            }
                                        }
                                    }else if (historyCategory == 4) {
                                        if (mvRecord.getCount() < mvTotal) {
                                            write(DeviceCommand.readHistory(1,4));
                                            errorCode = 910003;
                                            startTimeout();
                                        }else{
                                            if(BleScanner.debugMode) {
                                                write(DeviceCommand.readHistory(127,4));
                                            }else{
                                                write(DeviceCommand.readHistory(126,4));
                                            }
                                            if (listener != null) {
                                                listener.onHistoryResultEnd();
                                            }
                                        }
                                    }

                                } else {
                                    // A sample that is not the last is only stored; its valid
                                    // checksum has already cancelled the timer.
                                    historyEntries.add(sample);
                                }
                            } else {
                                // A frame with a mismatched checksum is dropped and only logged,
                                // and the timer is not cancelled for it.
                                Log.e(tag, "校验失败");
                            }
                        }
                        break;

                        // An unknown header byte is thrown away by itself, and the next byte is
                        // tried as a header.
                        default:
                            break;
                    }

                } else {
                    try {
                        // Sleeping 1 ms while the queue is empty keeps this loop from spinning. An
                        // interrupt is only printed, and only stopRunning ends the loop.
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
