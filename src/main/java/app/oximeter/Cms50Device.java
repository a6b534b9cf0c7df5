/*
 * Runs a command-and-reply exchange with a measuring device over a byte stream. The public start
 * and stop methods send commands built by Cms50Commands and arm a 5-second failure timer.
 * onBytesReceived queues incoming bytes for a PacketReader thread, which frames each packet by its
 * first byte and acts on it. A stored reading is a chain of replies: 0xFE, then 0xF3 and 0xEF,
 * then record headers (0xD0) and 27-sample chunks (0xD2, then 0xD3), ending in finishReading,
 * which passes a Spo2Result to the result callback. Realtime mode streams 0xEB packets while a
 * heartbeat timer runs. Fields such as busy, packetIndex, frameCount and commandCode are shared by
 * the caller's thread, the reader thread and timer threads.
 */
package app.oximeter;

import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

import device.DeviceCommands;
import cms50sbean.Spo2Result;
import callback.FailCallback;
import callback.ModeCallback;
import callback.ParamsCallback;
import cms50scallback.RealtimeCallback;
import cms50scallback.ResultCallback;
import callback.SensorCallback;
import cms50scallback.SessionCallback;
import callback.StatusCallback;
import callback.StringCallback;
import callback.SwitchCallback;
import callback.TextCallback;
import util.ByteEncoder;
import util.PacketDecoder;
import util.SerialDecoder;

public class Cms50Device extends DeviceCommands {
    /**
     * Created by startRealtime only when null and cleared by cancelHeartbeat, so this class runs
     * at most one heartbeat schedule at a time.
     */
    private Timer heartbeatTimer;
    private String logTag = "CMS50S";
    private ResultCallback resultCallback;
    private SessionCallback sessionCallback;
    private RealtimeCallback realtimeCallback;
    private SensorCallback sensorCallback;
    private SwitchCallback switchCallback;
    private StatusCallback statusCallback;
    private ModeCallback modeCallback;
    private StringCallback stringCallback;
    private TextCallback textCallback;
    private ParamsCallback paramsCallback;
    /**
     * Low seven bits of byte 5 of the latest 0xEF packet; a zero here stops a stored reading from
     * going on to request record info.
     */
    private int signal = 0;
    private String deviceSerial;
    /**
     * Record number passed to requestRecordInfo: 0 for the first header, raised to 1 once the wave
     * samples are complete, and set back to 0 when the pulse samples finish.
     */
    private int frameCount = 0;
    /**
     * Sample count from the latest type-0 record header, in 0..2097151; it sizes both the wave and
     * the pulse arrays and decides when each chunk sequence is complete.
     */
    private int sampleDataLength = 0;
    /**
     * Type-0 record samples, stored unmasked and reported through setSpO2; null until a type-0
     * header allocates the array.
     */
    private int[] waveData = null;
    private int[] pulseData = null;
    /**
     * Number of chunks already stored for the current record; chunk n fills indices n*27 to
     * n*27+26.
     */
    private int packetIndex = 0;
    /**
     * stateA to stateD hold the low seven bits of bytes 2 to 5 of the latest 0xFE packet.
     */
    private int stateA = 0;
    private int stateB = 0;
    private int stateC = 0;
    private int stateD = 0;
    private String recordTime;
    /**
     * Set to 0 when a stored reading starts; the 0xF3 handler ignores that packet while this is
     * still -1.
     */
    private int deviceMode = -1;
    private int stage = -1;
    private int ackState = -1;
    private int requestType = -1;
    /**
     * True from the 0xFE reply that starts a stored reading until finishReading, a timeout or
     * stopSession. While it is true, the start methods and stopRealtime return at once without
     * sending anything.
     */
    private boolean busy = false;
    /**
     * Filled by onBytesReceived on the caller's thread and drained by the reader thread;
     * stopReader, finishReading and the timeout all clear it, which drops any bytes not yet
     * framed.
     */
    private ConcurrentLinkedQueue<Byte> byteQueue = new ConcurrentLinkedQueue<Byte>();
    /**
     * Set when the 0xF3 reply sends queryStatus and cleared by the next 0xEF packet, so only the
     * first 0xEF after that request moves the reading forward.
     */
    protected boolean awaitingReply = false;
    /**
     * At most one reader is held here; stopReader halts it and sets this to null, and the next
     * onBytesReceived starts a fresh one on the same queue.
     */
    public PacketReader readerThread = null;


    /**
     * Ends a stored reading and reports it. The queue is cleared and busy dropped before the
     * reader is halted, so later bytes start a new reader. The result carries the type-0 samples
     * as SpO2 and the masked type-1 samples as pulse. When no record was found, both arrays are
     * still null from the 0xFE reset. This runs on the reader thread or on the delayed thread from
     * appendPulseChunk, so the callback runs on that thread.
     */
    private void finishReading() {
        if (byteQueue != null) {
            byteQueue.clear();
        }
        busy = false;
        cancelTimeout();
        stopReader();

        Spo2Result ahResult = new Spo2Result();
        ahResult.setDeviceSerial(deviceSerial);
        ahResult.setDataLength(sampleDataLength);
        ahResult.setTime(recordTime);
        ahResult.setPulse(pulseData);
        ahResult.setSpO2(waveData);
        if (resultCallback != null) {
            resultCallback.onSuccess(ahResult);
        }
    }

    // Each data packet carries 27 samples
    private void appendPulseChunk(byte[] bs) {
        // Stores one type-1 chunk, keeping only the low seven bits of each value, at
        // packetIndex*27 onward. The first branch copies a whole chunk while its end stays below
        // the array length; otherwise only the tail that fits is copied. For example, with 60
        // samples chunks 0 and 1 fill 0..53 and chunk 2 fills 54..59. With pulseData null nothing
        // is stored, but packetIndex still advances.
        short[] chunkData = PacketDecoder.toShorts(bs);
        if (pulseData != null && (packetIndex + 1) * 27 < pulseData.length) {
            for (int i = packetIndex * 27; i < (packetIndex + 1) * 27; i++) {
                pulseData[i] = ((int) chunkData[i - packetIndex * 27]) & 0x7F;
            }
        } else if (pulseData != null) {
            for (int i = packetIndex * 27; i < pulseData.length; i++) {
                pulseData[i] = ((int) chunkData[i - packetIndex * 27]) & 0x7F;
            }
        }
        packetIndex++;

        // The record is complete once packetIndex*27 reaches the count; with 60 samples that is
        // after chunk 2 (81 >= 60). A count of zero never completes here. Both counters are reset
        // so the next reading starts at record 0.
        if (packetIndex * 27 >= sampleDataLength && sampleDataLength != 0) {
            frameCount = 0;
            packetIndex = 0;
            // The collected pulse values, each already below 128, are sent back as bytes inside
            // confirmData.
            byte[] bs2 = new byte[sampleDataLength];
            for (int i = 0; i < sampleDataLength; i++) {
                bs2[i] = (byte) pulseData[i];
            }
            sendCommand(Cms50Commands.confirmData(ByteEncoder.encode(bs2)));
            // finishReading waits 500 ms on its own thread, so this call returns at once and the
            // reader keeps framing packets during that delay.
            new Thread() {
                @Override
                public void run() {
                    try {
                        sleep(500);
                        finishReading();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    // Reports the current command code as a failure if no reply restarts the timer within 5 s
    private void scheduleTimeout(final FailCallback failCallback) {
        // cancelTimeout runs first, and a new timer is created only when timeoutTimer is null
        // afterwards, so this method never replaces a timer still held in that field.
        cancelTimeout();
        if (timeoutTimer != null) {
            return;
        }

        // The task fires once, on the Timer's own thread, and reads commandCode when it fires, so
        // it reports the code of the last command sent. A null failCallback makes the timer expire
        // with no effect; this happens when the 0xD1 branch passes a null sessionCallback.
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (failCallback != null) {
                    if (byteQueue != null) {
                        byteQueue.clear();
                    }
                    busy = false;
                    stopReader();
                    failCallback.onFail(commandCode);
                }
            }
        }, 5000);
    }

    /**
     * Stores one type-0 chunk the same way as appendPulseChunk, but keeps each full decoded value
     * without masking. When the count is reached, packetIndex resets and record 1 is requested
     * with frameCount raised from 0 to 1. The next 0xD0 header is then handled with frameCount
     * above 0, so it allocates its array even though its type leaves sampleDataLength unchanged.
     */
    private void appendWaveChunk(byte[] bs) {
        short[] chunkData = PacketDecoder.toShorts(bs);
        if (waveData != null && (packetIndex + 1) * 27 < waveData.length) {
            for (int i = packetIndex * 27; i < (packetIndex + 1) * 27; i++) {
                waveData[i] = (int) chunkData[i - packetIndex * 27];
            }
        } else if (waveData != null) {
            for (int i = packetIndex * 27; i < waveData.length; i++) {
                waveData[i] = chunkData[i - packetIndex * 27];
            }
        }
        packetIndex++;

        if (packetIndex * 27 >= sampleDataLength) {
            if (sampleDataLength != 0) {
                packetIndex = 0;
                sendCommand(Cms50Commands.requestRecordInfo(++frameCount));
            }
        }
    }

    /**
     * Halts the reader, forgets it and empties the queue. The reader thread also calls this on
     * itself; its loop then ends after the current packet, and bytes that arrive later start a new
     * reader.
     */
    @Override
    public void stopReader() {
        if (byteQueue != null) {
            byteQueue.clear();
        }
        if (readerThread != null) {
            readerThread.halt();
            readerThread = null;
        }
    }

    /**
     * Starts a stored reading by asking for parameters; the reset of reading state and the busy
     * flag come only when the 0xFE reply arrives with requestType 1. A null callback keeps the
     * previously stored resultCallback. If no callback was ever stored, no timeout is armed, so a
     * silent device produces no report. Calls made while busy are ignored without a report.
     */
    @Override
    public void startSpo2Session(ResultCallback callback) {
        if (busy) {
            return;
        }
        requestType = 1;
        if (callback != null) {
            WeakReference<ResultCallback> weakRef = new WeakReference<ResultCallback>(callback);
            resultCallback = weakRef.get();
        }
        sendCommand(Cms50Commands.queryParams());
        commandCode = 10;
        if (resultCallback != null) {
            scheduleTimeout(resultCallback);
        }
    }

    /**
     * Sends sessionCommand(0) and waits for a 0xD1 reply. A reply with byte 1 = 0 sends
     * sessionCommand(1) under code 9; one with byte 1 = 1 reports byte 2 (0 or 1) to the session
     * callback. Calls made while busy are refused.
     */
    @Override
    public void startStoredSession(SessionCallback callback) {
        if (busy) {
            return;
        }
        if (callback != null) {
            WeakReference<SessionCallback> weakRef = new WeakReference<SessionCallback>(callback);
            this.sessionCallback = weakRef.get();
        }
        sendCommand(Cms50Commands.sessionCommand(0));
        commandCode = 8;
        if (this.sessionCallback != null) {
            scheduleTimeout(this.sessionCallback);
        }
    }


    /**
     * Stops the reader, heartbeat and timeout and clears busy so new sessions can start; it sends
     * no command to the device itself.
     */
    @Override
    public void stopSession() {
        busy = false;
        stopReader();
        cancelHeartbeat();
        cancelTimeout();
        if (controlHandle != null) {
            controlHandle.onSessionStopped();
        }
    }




    /**
     * Queues bytes in arrival order, one Byte per element, and starts a reader if none exists.
     * Because a stopped reader was set to null, the first bytes after any stop start a new thread,
     * which continues from the head of the queue.
     */
    @Override
    public void onBytesReceived(byte[] bs) {
        if (byteQueue != null) {
            for (int i = 0; i < bs.length; i++) {
                byteQueue.offer(Byte.valueOf(bs[i]));
            }
        }
        if (readerThread == null) {
            readerThread = new PacketReader(byteQueue);
            readerThread.start();
        }
    }

    /**
     * Frames packets from the shared queue. The first byte selects a fixed packet length, and the
     * remaining bytes are read into packetBuffer over the previous packet. The running flag is
     * checked after every read, so a halt in the middle of a packet drops it. Unknown leading
     * bytes are taken one at a time and ignored, which lets the reader fall back into step after
     * stray bytes.
     */
    public class PacketReader extends Thread {
        private ConcurrentLinkedQueue<Byte> byteQueue;
        /**
         * The longest packet read here is 20 bytes (0xD2 or 0xD3). Bytes past each packet's length
         * keep values left by earlier packets.
         */
        private byte[] packetBuffer = new byte[128];
        /**
         * volatile so that a halt issued from a timer or caller thread is seen by this loop.
         */
        private volatile boolean running;



        public PacketReader(ConcurrentLinkedQueue<Byte> queue) {
            byteQueue = queue;
            running = true;
        }

        /**
         * Only clears the flag; the thread stops at its next check.
         */
        public void halt() {
            running = false;
        }

        // Waits until count bytes have been taken from the queue or the reader is halted
        public void readBytes(byte[] vm, int offset, int count) {
            // Fills vm[offset] to vm[offset+count-1]. When poll finds nothing, the decrement and
            // the increment below cancel, so the same index is tried again at once. The loop
            // therefore repeats until a byte arrives or running turns false; on a halt the buffer
            // is left partly filled.
            int vm_index = offset;
            while (vm_index < offset + count) {
                if (!running) {
                    break;
                }
                // poll alone decides: a timeout's clear may empty the queue after a check.
                Byte next = byteQueue == null ? null : byteQueue.poll();
                if (next == null) {
                    vm_index--;
                } else {
                    vm[vm_index] = next.byteValue();
                }
                vm_index++;
            }
        }

        @Override
        public void run() {
            // While the queue is empty the loop checks again straight away; framing starts only
            // when at least one byte is present.
            while (running) {
                if (byteQueue != null && !byteQueue.isEmpty()) {
                    readBytes(packetBuffer, 0, 1);
                    if (!running) {
                        return;
                    }
                    // Realtime packets: wave data, SpO2 data or end of realtime mode
                    if (packetBuffer[0] == -21) {
                        readBytes(packetBuffer, 1, 1);
                        if (!running) {
                            return;
                        }
                        if (packetBuffer[1] == 0) {
                            // Subtype 0 is 6 bytes. Each such packet restarts the 5 s timeout, so
                            // realtime mode fails only after 5 s without data.
                            readBytes(packetBuffer, 2, 4);
                            if (!running) {
                                return;
                            }
                            if (realtimeCallback != null) {
                                scheduleTimeout(realtimeCallback);
                            }
                            int waveform;
                            // waveform is the low nibble of byte 2 capped at 8: 0x0C gives 8 and
                            // 0x05 gives 5. irBarFlag is bit 6 of byte 2, barData the low nibble
                            // of byte 4, and beepFlag bit 4 of byte 4.
                            int barGraph = packetBuffer[2] & 0xF;
                            if (barGraph >= 8)
                                waveform = 8;
                            else
                                waveform = barGraph;
                            int irBarFlag = ((packetBuffer[2] & 64) >> 6);
                            int SigStrength = packetBuffer[3] & 0x7F;
                            int barData = packetBuffer[4] & 0xF;
                            int beepFlag = (packetBuffer[4] & 16) >> 4;

                            if (realtimeCallback != null) {
                                realtimeCallback.onRealtimeWaveData(waveform, irBarFlag, SigStrength, barData, beepFlag);
                            }
                            continue;
                        } else if (packetBuffer[1] == 1) {
                            // Subtype 1 is 8 bytes and carries the trend flag, pulse rate, SpO2
                            // and perfusion index.
                            readBytes(packetBuffer, 2, 6);
                            if (!running) {
                                return;
                            }
                            if (realtimeCallback != null) {
                                scheduleTimeout(realtimeCallback);
                            }
                            int trendIndicator = packetBuffer[2] & 0x01;
                            // The pulse rate: bit 1 of byte 2 becomes bit 7 of the value. For
                            // byte 2 = 0x02 and byte 3 = 0x10 the result is 0x80 + 0x10 = 144.
                            // Values outside 1..254 are reported as -1.
                            int pulseRate = ((packetBuffer[3] & 0x7F) + ((packetBuffer[2] << 6) & 0x80));
                            pulseRate = (pulseRate > 0 && pulseRate <= 254) ? pulseRate : -1;
                            // SpO2 passes only in 1..99; 0 and 100..127 are reported as -1.
                            int spo2 = packetBuffer[4] & 0x7F;
                            spo2 = (spo2 > 0 && spo2 < 100) ? spo2 : -1;
                            // Byte 5 is taken whole and byte 6 is shifted left by seven, so 0x10
                            // and 0x02 give 16 + 256 = 272. Only 1..2200 passes; other values are
                            // reported as -1.
                            int perfusionIndex = (packetBuffer[5] & 0xFF) + ((packetBuffer[6] & 0xFF) << 7);
                            perfusionIndex = (perfusionIndex > 0 && perfusionIndex <= 2200) ? perfusionIndex : -1;
                            if (realtimeCallback != null) {
                                realtimeCallback.onSpo2Data(trendIndicator, spo2, pulseRate, perfusionIndex);
                            }
                            continue;

                        } else if (packetBuffer[1] == 127) {

                            // Subtype 127 is 3 bytes. It stops the heartbeat, reader and timeout
                            // before calling back; stopRealtime only sends a command, and this
                            // cleanup happens when the packet arrives.
                            readBytes(packetBuffer, 2, 1);
                            if (!running) {
                                return;
                            }
                            cancelHeartbeat();
                            stopReader();
                            cancelTimeout();
                            if (realtimeCallback != null) {
                                realtimeCallback.onRealtimeEnd();
                            }
                            continue;
                        } else {
                            continue;
                        }
                    } else if (packetBuffer[0] == -17) {
                        // 0xEF packets are 8 bytes; byte 5 updates the signal field before any
                        // branch runs.
                        readBytes(packetBuffer, 1, 7);
                        if (!running) {
                            return;
                        }
                        signal = packetBuffer[5] & 0x7F;
                        // Bit 0 of byte 1 ends the exchange with no callback: the reader stops and
                        // the timeout is cancelled.
                        if ((packetBuffer[1] & 1) == 1) {
                            awaitingReply = false;
                            stopReader();
                            cancelTimeout();
                            continue;
                        } else if ((packetBuffer[2] & 1) == 1) {
                            // With bit 0 of byte 2 set, only the first 0xEF after queryStatus
                            // counts. In stage 0, a zero signal drops the packet and leaves the
                            // timeout armed, so the reading fails after 5 s with code 3. Otherwise
                            // record info is requested for frameCount, which is 0 here, under code
                            // 4.
                            if (!awaitingReply) continue;
                            awaitingReply = false;
                            if (stage == 0) {
                                if ((signal == 0) ) {
                                    continue;
                                }
                                sendCommand(Cms50Commands.requestRecordInfo(frameCount));
                                commandCode = 4;
                                if (resultCallback != null) {
                                    scheduleTimeout(resultCallback);
                                }
                                continue;
                            } else if (stage == 1) {
                                if (modeCallback != null) {
                                    cancelTimeout();
                                    modeCallback.onSuccess(0);
                                }
                                continue;
                            }
                        } else {
                            // With bit 0 of byte 2 clear, stage 0 ends the reading at once. After
                            // the 0xFE reset this reports null sample arrays and length 0.
                            if (!awaitingReply) continue;
                            awaitingReply = false;
                            if (stage == 0) {
                                finishReading();
                                continue;
                            } else if (stage == 1) {
                                if (modeCallback != null) {
                                    cancelTimeout();
                                    modeCallback.onSuccess(1);
                                }
                                continue;
                            }
                        }
                    } else if (packetBuffer[0] == -48) {
                        // Record header: type, timestamp and sample count
                        readBytes(packetBuffer, 1, 13);
                        if (!running) {
                            return;
                        }
                        // Bits 0-1 of byte 1 give the record type; types 2 and 3 pass through the
                        // switch with no effect. Byte 2 is added to 2000, so years run from 2000
                        // to 2127.
                        int placeHolder = packetBuffer[1] & 0x03;
                        int year = 2000 + (packetBuffer[2] & 0x7F);
                        int month = packetBuffer[3] & 0x0F;
                        int day = packetBuffer[4] & 0x1F;
                        int hour = packetBuffer[5] & 0x1F;
                        int minute = packetBuffer[6] & 0x3F;
                        int second = packetBuffer[7] & 0x3F;
                        // recordTime is built from the six padded fields as year-month-day
                        // hour:minute:second, with no range check on them.
                        recordTime = PacketDecoder.padNumber(year) + "-" + PacketDecoder.padNumber(month) + "-"
                                + PacketDecoder.padNumber(day) + " " + PacketDecoder.padNumber(hour) + ":"
                                + PacketDecoder.padNumber(minute) + ":" + PacketDecoder.padNumber(second);
                        // Only a type-0 header sets the count. Bytes 10, 11 and 12 supply 7-bit
                        // groups, lowest first, so 0x10, 0x01, 0x00 give 16 + 128 = 144. A type-1
                        // header keeps the count from the type-0 header, so both arrays get the
                        // same length.
                        if (placeHolder == 0) {
                            sampleDataLength = ((packetBuffer[10] & 0x7F) | (packetBuffer[11] & 0x7F) << 7
                                    | (packetBuffer[12] & 0x7F) << 14)
                                    & (0xFFFFFFFF >> (32 - 21));
                        }
                        Log.e(logTag, "sampleDataLength = " + sampleDataLength);
                        // A header leads to data requests when a count is known or this is not the
                        // first record. A first header with a count of 0 ends the reading.
                        if (frameCount > 0 || sampleDataLength != 0) {
                            switch (placeHolder) {
                                case 0:
                                    // A new array replaces any earlier one; packetIndex is 0 at
                                    // this point, so chunks fill from index 0.
                                    waveData = new int[sampleDataLength];
                                    sendCommand(Cms50Commands.requestWaveData(0, 0));
                                    commandCode = 6;
                                    if (resultCallback != null) {
                                        scheduleTimeout(resultCallback);
                                    }
                                    break;
                                case 1:
                                    pulseData = new int[sampleDataLength];
                                    sendCommand(Cms50Commands.requestPulseData(0, 0));
                                    commandCode = 7;
                                    if (resultCallback != null) {
                                        scheduleTimeout(resultCallback);
                                    }
                                    break;
                            }
                            continue;
                        } else {
                            // Reached with frameCount 0 and a count of 0. frameCount becomes 1, so
                            // the reading ends through finishReading with frameCount set back to
                            // 0.
                            frameCount++;
                            if (frameCount == 1) {
                                frameCount = 0;
                                finishReading();
                            } else {
                                sendCommand(Cms50Commands.requestRecordInfo(frameCount));
                                commandCode = 5;
                                if (resultCallback != null) {
                                    scheduleTimeout(resultCallback);
                                }
                            }
                            continue;
                        }
                    } else if (packetBuffer[0] == -47) {
                        // 0xD1 packets are 4 bytes and answer the commands sent by
                        // startStoredSession.
                        readBytes(packetBuffer, 1, 3);
                        if (!running) {
                            return;
                        }
                        if (packetBuffer[1] == 0) {
                            sendCommand(Cms50Commands.sessionCommand(1));
                            commandCode = 9;
                            scheduleTimeout(sessionCallback);
                            continue;
                        } else if (packetBuffer[1] == 1) {
                            cancelTimeout();
                            if (packetBuffer[2] == 0) {
                                if (sessionCallback != null) {
                                    sessionCallback.onSuccess(0);
                                }
                                continue;
                            } else if (packetBuffer[2] == 1) {
                                if (sessionCallback != null) {
                                    sessionCallback.onSuccess(1);
                                }
                                continue;
                            }
                            continue;
                        } else {
                            continue;
                        }
                    } else if (packetBuffer[0] == -49) {
                        // 0xCF packets are 10 bytes. Bytes 1 to 8 are decoded into deviceSerial,
                        // which goes into the next result; byte 9 is read but not used.
                        readBytes(packetBuffer, 1, 9);
                        if (!running) {
                            return;
                        }
                        byte[] param1 = new byte[8];

                        int i = 0;
                        while (i < 8) {
                            param1[i] = packetBuffer[i + 1];
                            i++;
                        }

                        deviceSerial = SerialDecoder.decode(param1);
                        continue;
                    } else if (packetBuffer[0] == -46) {
                        // 0xD2 packets are 20 bytes, one chunk of the type-0 record, passed whole
                        // with the leading byte to appendWaveChunk. Each one restarts the 5 s
                        // timeout, so a transfer fails only when chunks stop arriving for 5 s.
                        readBytes(packetBuffer, 1, 19);
                        if (!running) {
                            return;
                        }
                        if (resultCallback != null) {
                            scheduleTimeout(resultCallback);
                        }
                        appendWaveChunk(packetBuffer);
                        continue;
                    } else if (packetBuffer[0] == -45) {
                        // Same framing and timeout handling as 0xD2, for the type-1 record.
                        readBytes(packetBuffer, 1, 19);
                        if (!running) {
                            return;
                        }
                        if (resultCallback != null) {
                            scheduleTimeout(resultCallback);
                        }
                        appendPulseChunk(packetBuffer);
                        continue;
                    } else if (packetBuffer[0] == -2) {
                        // 0xFE packets are 13 bytes. Each if-chain below gives the same value as
                        // masking its byte with 0x7F, so stateA to stateD are the low seven bits
                        // of bytes 2 to 5; for example, -1 becomes 127.
                        readBytes(packetBuffer, 1, 12);
                        if (!running) {
                            return;
                        }
                        if (packetBuffer[2] == 0) {
                            stateA = 0;
                        } else if (packetBuffer[2] == 1) {
                            stateA = 1;
                        } else if (packetBuffer[2] == 2) {
                            stateA = 2;
                        } else if (packetBuffer[2] == 127) {
                            stateA = 127;
                        } else {
                            stateA = packetBuffer[2] & 0x7F;
                        }
                        if (packetBuffer[3] == 0) {
                            stateB = 0;
                        } else if (packetBuffer[3] == 1) {
                            stateB = 1;
                        } else if (packetBuffer[3] == 127) {
                            stateB = 127;
                        } else {
                            stateB = packetBuffer[3] & 0x7F;
                        }
                        if (packetBuffer[4] == 0) {
                            stateC = 0;
                        } else if (packetBuffer[4] == 1) {
                            stateC = 1;
                        } else if (packetBuffer[4] == 2) {
                            stateC = 2;
                        } else if (packetBuffer[4] == 3) {
                            stateC = 3;
                        } else if (packetBuffer[4] == 4) {
                            stateC = 4;
                        } else if (packetBuffer[4] == 127) {
                            stateC = 127;
                        } else {
                            stateC = packetBuffer[4] & 0x7F;
                        }
                        if (packetBuffer[5] == 0) {
                            stateD = 0;
                        } else if (packetBuffer[5] == 1) {
                            stateD = 1;
                        } else if (packetBuffer[5] == 127) {
                            stateD = 127;
                        } else {
                            stateD = packetBuffer[5] & 0x7F;
                        }
                        if (requestType == 0) {
                            if (paramsCallback != null) {
                                cancelTimeout();
                                paramsCallback.onParams(stateA, stateB, stateC, stateD);
                            }
                            continue;
                        } else if (requestType == 1) {
                            // requestType 1 means startSpo2Session is waiting. All reading state
                            // is reset and busy is set here rather than at the start call. The
                            // mode query then goes out under code 1, and the 0xF3 reply continues
                            // the chain.
                            packetIndex = 0;
                            deviceSerial = null;
                            recordTime = null;
                            frameCount = 0;
                            sampleDataLength = 0;
                            pulseData = null;
                            waveData = null;
                            busy = true;
                            sendCommand(Cms50Commands.queryMode());
                            deviceMode = 0;
                            stage = 0;
                            commandCode = 1;
                            if (resultCallback != null) {
                                scheduleTimeout(resultCallback);
                            }
                            continue;
                        } else {
                            continue;
                        }
                    } else if (packetBuffer[0] == -10) {
                        // 0xF6 packets are 3 bytes; the local signal shadows the field and leaves
                        // it unchanged.
                        readBytes(packetBuffer, 1, 2);
                        if (!running) {
                            return;
                        }
                        int signal = packetBuffer[1] & 0x7F;
                        if (sensorCallback != null) {
                            cancelTimeout();
                            sensorCallback.onSuccess(signal);
                        }
                        continue;
                    } else if (packetBuffer[0] == -1) {
                        // 0xFF packets are 3 bytes and are acted on only while ackState is 1. Byte
                        // 1 = 0 goes to controlHandle and any other value to
                        // statusCallback.onFail(1); both outcomes need statusCallback to be set.
                        readBytes(packetBuffer, 1, 2);
                        if (!running) {
                            return;
                        }
                        if (ackState == 1) {
                            cancelTimeout();
                            if (statusCallback != null) {
                                if (packetBuffer[1] == 0) {
                                    if (controlHandle != null) controlHandle.onAcknowledged();
                                } else {
                                    statusCallback.onFail(1);
                                }
                            }
                        }
                        continue;
                    } else if (packetBuffer[0] == -7) {
                        // 0xF9 packets are 10 bytes, parsed whole by PacketDecoder.parseSerial.
                        readBytes(packetBuffer, 1, 9);
                        if (!running) {
                            return;
                        }
                        String serial = PacketDecoder.parseSerial(packetBuffer);
                        if (stringCallback != null) {
                            cancelTimeout();
                            stringCallback.onSerial(serial);
                        }
                        continue;
                    } else if (packetBuffer[0] == -13) {
                        // 0xF3 packets are 3 bytes. With deviceMode 0 from the 0xFE step, this
                        // reply sends queryStatus and sets awaitingReply for the next 0xEF packet.
                        // With deviceMode 1, byte 1 = 0 reports 0 and any other value reports 1;
                        // deviceMode -1 ignores the packet.
                        readBytes(packetBuffer, 1, 2);
                        if (!running) {
                            return;
                        }
                        if (deviceMode == 0) {
                            awaitingReply = true;
                            sendCommand(Cms50Commands.queryStatus());
                            commandCode = 3;
                            if (resultCallback == null) continue;
                            scheduleTimeout(resultCallback);
                        } else if (deviceMode == 1) {
                            if (switchCallback == null) continue;
                            if (packetBuffer[1] == 0) {
                                cancelTimeout();
                                switchCallback.onSuccess(0);
                            } else {
                                cancelTimeout();
                                switchCallback.onSuccess(1);
                            }
                        }
                        continue;
                    } else if (packetBuffer[0] == -14) {
                        // 0xF2 packets are 8 bytes, parsed whole by PacketDecoder.parseInfo.
                        readBytes(packetBuffer, 1, 7);
                        if (!running) {
                            return;
                        }
                        String info = PacketDecoder.parseInfo(packetBuffer);
                        if (textCallback != null) {
                            cancelTimeout();
                            textCallback.onInfo(info);
                        }
                        continue;
                    }
                }
            }
        }
    }


    /**
     * Stops the heartbeat schedule and clears the field so startRealtime can create a new one.
     */
    public void cancelHeartbeat() {
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
            heartbeatTimer = null;
        }
    }


    /**
     * Sends realtimeCommand(0), blocks the calling thread for 1 s, then sends realtimeCommand(1)
     * under code 13. The heartbeat first fires 5.5 s later and then every 4.5 s on the Timer's
     * thread until cancelHeartbeat. If a heartbeat already exists, its schedule is left unchanged.
     * A null callback keeps the earlier realtimeCallback.
     */
    @Override
    public void startRealtime(RealtimeCallback callback) {
        if (busy) {
            return;
        }
        if (callback != null) {
            WeakReference<RealtimeCallback> weakRef = new WeakReference<RealtimeCallback>(callback);
            realtimeCallback = weakRef.get();
        }
        Log.e(logTag, "开始实时");
        sendCommand(Cms50Commands.realtimeCommand(0));
        sleepMillis(1000);
        sendCommand(Cms50Commands.realtimeCommand(1));
        commandCode = 13;
        if (realtimeCallback != null) {
            scheduleTimeout(realtimeCallback);
        }

        if (heartbeatTimer == null) {
            heartbeatTimer = new Timer();
            heartbeatTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    sendCommand(Cms50Commands.heartbeat());
                }
            }, 5500, 4500);
        }
    }

    /**
     * Only sends realtimeCommand(127) under code 14 and arms the timeout; the 0xEB 0x7F packet is
     * what stops the heartbeat, reader and timer. It is refused while busy, like the start
     * methods.
     */
    @Override
    public void stopRealtime() {
        if (busy) {
            return;
        }
        sendCommand(Cms50Commands.realtimeCommand(127));
        commandCode = 14;
        if (realtimeCallback != null) {
            scheduleTimeout(realtimeCallback);
        }
    }
    /**
     * An interrupt cuts the sleep short, and the interrupt flag is set again so callers can still
     * see it.
     */
    protected void sleepMillis(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
