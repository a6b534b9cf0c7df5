/*
 * Turns bytes received from the device into parsed frames and drives a download as a chain of
 * request and reply steps. handleBytes pushes each incoming byte onto byteQueue and starts a
 * ReaderThread. The thread reads a one-byte tag, reads the fixed-length body for that tag, then
 * updates shared state, notifies listeners and sends the next command. Most steps re-arm the
 * connect timeout with a new connectFailCode. Numbered ten-frame blocks are checked against
 * expectedSeq and asked for again when a frame is out of order. startRealtime and stopRealtime
 * switch a live stream on and off, and a -21/0x7F frame ends that stream.
 */
package cms.ble;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

import app.device.BaseDevice;
import config.Config;
import spo2bean.DayStepData;
import spo2bean.PieceData;
import spo2bean.FiveMinStepData;
import spo2bean.PointSpO2Data;
import model.Spo2Data;
import model.WaveData;
import parse.FrameParser;
import spo2callback.Spo2RealtimeCallback;

/**
 * The counters, sample arrays, listeners, timeout helpers and sendBytes used below are not
 * declared in this class, so they come from BaseDevice. They are written by the reader thread as
 * well as by the public methods.
 */
public class DeviceSession extends BaseDevice {
    /**
     * Non-null while a reader is live. stopReader halts the reader and nulls this field, so the
     * next handleBytes call starts a fresh thread.
     */
    public ReaderThread reader = null;

    /**
     * Combines the values set by the -48 header (pieceTime, segmentLength) with the arrays filled
     * by appendPulseSamples and appendSpo2Samples.
     */
    private void applyConfig(PieceData piece) {
        piece.setDataTypeCode(dataTypeCode);
        piece.setCount(stepSize);
        piece.setPi(multiplierD);
        piece.setPiFlag(0); // 固定为0
        piece.setDataLength(segmentLength);
        piece.setTime(pieceTime);

        piece.setPulse(pulseSamples);
        piece.setSpO2(spo2Samples);
    }

    /**
     * Reached only from appendPulseSamples, once a type-1 segment is complete. After
     * notifyEachPieceResult, the new protocol keeps the session going with requestInfo(0).
     * Otherwise the reader is stopped, the timeout cancelled and the state reset.
     */
    private void deliverPiece() {
        PieceData piece = new PieceData();
        applyConfig(piece);
        notifyEachPieceResult(piece);
        // Under the new protocol the reader keeps running, so the reply to requestInfo(0) is
        // parsed by the same thread.
        if (Config.useNewProtocol) {
            sendBytes(Command.requestInfo(0));
        } else {
            stopReader();
            cancelConnectTimeout();
            resetState();
        }
        // Runs in both branches, after the piece itself has been reported.
        notifyDataEnd();
    }

    /**
     * Arms the connect timeout against the listener that matches stateCode: realtimeCallback after
     * startRealtime set 4, frameBuilder for 7. In any other state the command is sent with no
     * timeout. The stream is torn down only when the device answers with a -21/0x7F frame.
     */
    @Override
    public void stopRealtime() {
        if (running) return;
        sendBytes(Command.setMode(0x7F));
        connectFailCode = 10158463;
        if (stateCode == 4) {
            startConnectTimeout(realtimeCallback);
        } else if (stateCode == 7) {
            startConnectTimeout(frameBuilder);
        }
    }

    @Override
    public void stopReader() {
        // Clearing first drops bytes not yet read, so a later reader does not start in the middle
        // of a frame.
        if (byteQueue != null)
            byteQueue.clear();

        if (reader != null) {
            // halt only clears the thread's flag. The thread leaves readFromQueue and run at their
            // next check of running, not at once.
            reader.halt();
            reader = null;
        }
    }

    public void stopTimer() {
        // cancel() stops future runs; nulling the field lets startRealtime create a fresh timer.
        if (idleTimer != null) {
            idleTimer.cancel();
            idleTimer = null;
        }
    }

    /**
     * Called from run for -46 frames once 19 body bytes sit in the 128-byte buffer after the tag.
     * spo2Samples was sized by the type-0 -48 header.
     */
    protected void appendSpo2Samples(byte[] buffer) {
        // Only the first 27 values that toShorts yields are used, even if it yields more.
        short[] shorts = FrameParser.toShorts(buffer);

        // Frame k goes to slots k*27..k*27+26, clipped to the buffer and to the number of shorts
        // parsed. frameIndex is shared with the other transfers and is reset when each one ends.
        if (spo2Samples != null && frameIndex >= 0) {
            int start = frameIndex * 27;
            // end is the smallest of three bounds: the next frame's first slot, the array end and
            // the parsed count. For example, 20 parsed values at frameIndex 1 give end = min(54,
            // length, 47) = 47, leaving slots 47 to 53 unset.
            int end = Math.min(Math.min(start + 27, spo2Samples.length), start + shorts.length);
            for (int i = start; i < end; i++) {
                spo2Samples[i] = shorts[i - start];
            }
        }

        // frameIndex advances even when nothing was copied, so slot positions always follow the
        // frame count.
        frameIndex++;
        // With segmentLength 100, the 4th frame brings frameIndex*27 to 108 and closes the segment;
        // that frame wrote only 19 slots.
        if (frameIndex * 27 >= segmentLength) {
            frameIndex = 0;
            // The SpO2 path asks for the type-1 header with requestPieceHeader(1) and waits for a
            // reply, while the pulse path delivers at once via deliverPiece.
            sendBytes(Command.requestPieceHeader(1));
            // Each step pairs its own connectFailCode with the timeout it arms. The code is set
            // just before startConnectTimeout, here and throughout run.
            connectFailCode = 10486017;
            startConnectTimeout(resultListener);
        }
    }

    /**
     * The pending guard makes repeat calls do nothing until a -21/0x7F frame clears pending. In
     * this class that frame is the only place pending is cleared. The calling thread is blocked
     * for about a second by sleepMillis.
     */
    @Override
    public void startRealtime(Spo2RealtimeCallback callback) {
        if (running) return;
        if (pending) return;

        if (callback != null) {
            this.realtimeCallback = new WeakReference<>(callback).get();
        }
        pending = true;
        // Sends mode 0, waits 1 s, then sends mode 1. stateCode becomes 4 in between, which
        // stopRealtime uses to pick realtimeCallback.
        sendBytes(Command.setMode(0));
        // The response timeout is armed before the one-second pause, so it already covers the
        // reply to mode 0.
        startResponseTimeout(realtimeCallback);
        sleepMillis(1000);
        stateCode = 4;
        sendBytes(Command.setMode(1));
        startFetchTimeout(realtimeCallback);

        // A timer left from an earlier session is kept unless stopTimer nulled it, so at most one
        // timer is created here.
        if (idleTimer == null) {
            idleTimer = new Timer();
            // The first ack goes out after 5.5 s, then every 4.5 s, on the Timer's own thread,
            // concurrently with the reader thread, until stopTimer cancels it.
            idleTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    sendBytes(Command.requestAck());
                }
            }, 5500, 4500);
        }
    }

    /**
     * Returns without parsing, since frames are decoded on the reader thread. Bytes are boxed and
     * queued in arrival order. A null byteQueue drops them.
     */
    @Override
    public void handleBytes(byte[] bytes) {
        if (byteQueue != null) {
            for (int i = 0; i < bytes.length; i++) {
                byteQueue.offer(bytes[i]);
            }
        }

        // The reader starts on the first data and again after stopReader has set it to null.
        if (reader == null) {
            // The thread keeps the queue reference it is given for its whole life.
            reader = new ReaderThread(byteQueue);
            reader.start();
        }
    }

    /**
     * Uses the same slot layout as appendSpo2Samples, but for -45 frames into pulseSamples. A
     * finished segment is delivered at once instead of waiting for another header.
     */
    protected void appendPulseSamples(byte[] buffer) {
        short[] shorts = FrameParser.toShorts(buffer);

        if (pulseSamples != null && frameIndex >= 0) {
            int start = frameIndex * 27;
            int end = Math.min(Math.min(start + 27, pulseSamples.length), start + shorts.length);
            for (int i = start; i < end; i++) {
                // Only the low 7 bits are kept. For example, a parsed value 0x85 is stored as 5.
                pulseSamples[i] = shorts[i - start] & 0x7F;
            }
        }

        frameIndex++;
        if (frameIndex * 27 >= segmentLength) {
            // Both counters reset before deliverPiece, so the next segment starts at slot 0.
            segmentIndex = 0;
            frameIndex = 0;
            deliverPiece();
        }
    }

    /**
     * Parses one frame at a time into its own 128-byte buffer, then acts on the outer
     * DeviceSession's fields and commands. Its running flag is separate from the outer object's
     * running field.
     */
    public class ReaderThread extends Thread {
        private ConcurrentLinkedQueue<Byte> queue;
        /**
         * volatile so a halt called from another thread is seen by the polling loops.
         */
        private volatile boolean running;
        /**
         * Bodies start at index 1, and the longest frames (-46, -45) fill indices 0 to 19. Bytes
         * from an earlier, longer frame stay in the higher slots.
         */
        private byte[] buffer = new byte[128]; // 通用缓冲区

        public ReaderThread(ConcurrentLinkedQueue<Byte> queue) {
            this.queue = queue;
            this.running = true;
        }

        public void halt() {
            this.running = false;
        }

        /**
         * Polls without sleeping until length bytes are stored from srcPos on, or running turns
         * false. In the second case the buffer is only partly filled, which is why every caller
         * checks running right after.
         */
        public void readFromQueue(byte[] buffer, int srcPos, int length) {
            int i = srcPos;
            while (i < (srcPos + length) && running) {
                // poll, not isEmpty then poll: a clear or another reader may empty the queue
                // between the two.
                Byte next = queue == null ? null : queue.poll();
                if (next == null) {
                    // 等待数据到达
                    continue;
                }
                buffer[i] = next;
                i++;
            }
        }

        @Override
        public void run() {
            // stopReader() halts this thread, including when a case below calls it, so the loop
            // ends after the current frame.
            while (running) {
                // With no bytes queued the loop spins at once without sleeping.
                if (queue == null || queue.isEmpty()) continue;

                readFromQueue(buffer, 0, 1);
                // A halt during the tag read leaves buffer[0] stale, so the frame must not be
                // dispatched.
                if (!running) break;

                // Tags are signed bytes, so -15 is 0xF1. A tag with no case is skipped, and the
                // next byte is read as a new tag.
                switch (buffer[0]) {
                    case -15: // 版本信息
                        readFromQueue(buffer, 1, 9);
                        // This break only leaves the switch. The while loop then sees running is
                        // false and exits.
                        if (!running) break;
                        connectFailCode = 8585475;
                        startConnectTimeout(resultListener);
                        sendBytes(Command.requestVersion());
                        break;
                    case -13: // 时间同步
                        readFromQueue(buffer, 1, 2);
                        if (!running) break;
                        sendBytes(Command.requestTime(0, 24));
                        connectFailCode = 8651012;
                        startConnectTimeout(resultListener);
                        break;
                    case -12: // 传输参数
                        readFromQueue(buffer, 1, 2);
                        if (!running) break;
                        sendBytes(Command.requestCount(0));
                        connectFailCode = 9437440;
                        startConnectTimeout(resultListener);
                        break;
                    case -48: { // 分段信息
                        readFromQueue(buffer, 1, 13);
                        if (!running) break;
                        // The segment type is the low 3 bits of byte 1.
                        int type = buffer[1] & 7;
                        pieceTime = FrameParser.parseTime(buffer);
                        // Three 7-bit groups, low first. Bytes 0x64, 0x00, 0x00 give 100, and
                        // 0x00, 0x01, 0x00 give 128. The result is at most 2^21 - 1 and never
                        // negative.
                        segmentLength = ((buffer[12] & 0x7F) << 14)
                                | ((buffer[11] & 0x7F) << 7)
                                | (buffer[10] & 0x7F);
                        if (segmentLength > 0) {
                            // Type 0 is filled by -46 frames into spo2Samples, type 1 by -45
                            // frames into pulseSamples; any other type sends nothing.
                            if (type == 0) {
                                // A new array is made for every header, so a segment never mixes
                                // in values from the previous one.
                                spo2Samples = new int[segmentLength];
                                sendBytes(Command.requestSpo2Data(0, 0));
                                connectFailCode = 10617088;
                                startConnectTimeout(resultListener);
                            } else if (type == 1) {
                                pulseSamples = new int[segmentLength];
                                sendBytes(Command.requestPulseData(0, 0));
                                connectFailCode = 10682624;
                                startConnectTimeout(resultListener);
                            }
                        } else {
                            // Since the length cannot be negative, this branch means a length of 0
                            // and ends the transfer. The counts stored by -32 frames choose
                            // between the empty and end notices, and resetState runs after the
                            // notice.
                            stopReader();
                            cancelConnectTimeout();
                            if (pointCount == 0 && dayStepsCount == 0 && fiveMinCount == 0
                                    && ecgRecordCount == 0) {
                                notifyDataEmpty();
                            } else {
                                notifyDataEnd();
                            }
                            resetState();
                        }
                        break;
                    }
                    case -47: // 分段
                        readFromQueue(buffer, 1, 3);
                        if (!running) break;
                        // The timeout is cancelled before byte 1 is read. A value other than 0 or
                        // 1 sends nothing and arms no new timeout.
                        cancelConnectTimeout();
                        if (buffer[1] == (byte) 0) { // 分段开始
                            sendBytes(Command.requestInfo(1));
                        } else if (buffer[1] == (byte) 1) { // 分段结束
                            stopReader();
                            resetState();
                            // The status is the low 7 bits of byte 2. Any nonzero value takes the
                            // failure branch, and pointStore.onFail gets 1.
                            if ((buffer[2] & 0x7F) == 0) { // OK
                                if (stateCode == 3) { // 需要告诉用户删除成功了
                                    if (resultListener != null) {
                                        resultListener.onDeleteSuccess();
                                    }
                                } else if (stateCode == 6) {
                                    if (pointStore != null)
                                        pointStore.onSuccess();
                                }
                            } else { // ERROR
                                if (stateCode == 3) { // 需要告诉用户删除失败了
                                    if (resultListener != null) {
                                        resultListener.onDeleteFail();
                                    }
                                } else if (stateCode == 6) {
                                    if (pointStore != null)
                                        pointStore.onFail(1);
                                }
                            }
                        }
                        break;
                    case -31: // 血氧点响应
                        readFromQueue(buffer, 1, 10);
                        if (!running) break;
                        PointSpO2Data pointSpO2 = FrameParser.parsePointSpO2(buffer);
                        // The record is added before the sequence check, so the rollback below
                        // must remove this frame's record as well.
                        pointSpO2List.add(pointSpO2);
                        // expectedSeq holds the expected sequence number (0..9), carried in the low
                        // nibble of byte 1. The value 10 means a block finished or a resend was
                        // asked, so numbering restarts at 0.
                        if (expectedSeq == 10) expectedSeq = 0;
                        // Bit 0x40 of byte 1 marks the last frame of the whole transfer. After ten
                        // in-order frames without it, the next block is requested. A frame with it
                        // is acknowledged with 0x7F or 0x7E, then requestCount(1) moves on to the
                        // next category.
                        if (expectedSeq == (buffer[1] & 0x0F)) {
                            expectedSeq++; // 1~10
                            if (expectedSeq == 10
                                    && (buffer[1] & 0x40) == 0) {
                                sendBytes(Command.requestPointSpO2(1));
                                connectFailCode = 9502976;
                                startConnectTimeout(resultListener);
                            } else if ((buffer[1] & 0x40) != 0) { // 处理数据
                                if (Config.useNewProtocol) {  // 新协议
                                    sendBytes(Command.requestPointSpO2(0x7F));
                                } else { // 旧协议
                                    sendBytes(Command.requestPointSpO2(0x7E));
                                }

                                // The pause runs on the reader thread, so bytes arriving meanwhile
                                // wait in the queue.
                                sleepMillis(500);
                                expectedSeq = 0;
                                sendBytes(Command.requestCount(1));
                                connectFailCode = 9437441;
                                startConnectTimeout(resultListener);
                                // The list is reported only after the next category has been
                                // requested.
                                notifyPointSpO2Result(pointSpO2List);
                            }
                        } else {
                            // On an out-of-order frame: drop queued bytes and the block's records,
                            // restart numbering at 0, and ask for the block again.
                            sleepMillis(500);
                            // Drops bytes that arrived during the pause as well as the rest of the
                            // bad block.
                            if (queue != null)
                                queue.clear(); // 清空数据队列
                            // With expectedSeq 3 after three good frames, the bad fourth record
                            // was also appended. size - 3 - 1 therefore removes the four newest
                            // records.
                            pointSpO2List.subList(pointSpO2List.size() - expectedSeq - 1, pointSpO2List.size()).clear();
                            // Holding 10 makes the next frame reset the count to 0, so the resent
                            // block must start at sequence 0.
                            expectedSeq = 10;
                            sendBytes(Command.requestPointSpO2(2)); // 重发
                            connectFailCode = 9502976;
                            startConnectTimeout(resultListener);
                        }
                        break;
                    case -30: // 异常点数据
                        // Unlike -31, the timeout is restarted before the body read too, then
                        // re-armed on each branch below.
                        startConnectTimeout(resultListener);
                        readFromQueue(buffer, 1, 10);
                        if (!running) break;
                        DayStepData daySteps = FrameParser.parseDaySteps(buffer); // 解析数据
                        dayStepsList.add(daySteps);
                        // Uses the same block scheme as -31, with dayStepsList and
                        // requestDaySteps. The final frame moves on with requestCount(2).
                        if (expectedSeq == 10) expectedSeq = 0;
                        if (expectedSeq == (buffer[1] & 0x0F)) {
                            expectedSeq++; // 1~10
                            if (expectedSeq == 10
                                    && (buffer[1] & 0x40) == 0) {
                                sendBytes(Command.requestDaySteps(1));
                                connectFailCode = 9568512;
                                startConnectTimeout(resultListener);
                            } else if ((buffer[1] & 0x40) != 0) {
                                if (Config.useNewProtocol) {  // 新协议
                                    sendBytes(Command.requestDaySteps(0x7F));
                                } else { // 旧协议
                                    sendBytes(Command.requestDaySteps(0x7E));
                                }

                                sleepMillis(500);
                                expectedSeq = 0;
                                connectFailCode = 9634048;
                                startConnectTimeout(resultListener);
                                sendBytes(Command.requestCount(2));
                                notifyDayStepsResult(dayStepsList);
                            }
                        } else {
                            sleepMillis(500);
                            if (queue != null)
                                queue.clear(); // 清空数据队列
                            // Removes the bad frame's record and the expectedSeq records before
                            // it, as in -31.
                            dayStepsList.subList(dayStepsList.size() - expectedSeq - 1, dayStepsList.size()).clear();
                            expectedSeq = 10;
                            sendBytes(Command.requestDaySteps(2)); // 重发
                            connectFailCode = 9568512;
                            startConnectTimeout(resultListener);
                        }
                        break;
                    case -29: // 重测点开始
                        // Starts one record. The year is 2000 plus 7 bits of byte 1, the month is
                        // 4 bits of byte 2 and the day is 5 bits of byte 3. The count comes from
                        // 7-bit groups in bytes 6 and 7. Bytes 4 and 5 are read but not used.
                        currentRecord = new FiveMinStepData();
                        readFromQueue(buffer, 1, 8);
                        if (!running) break;
                        int year = 2000 + (buffer[1] & 0x7F);
                        int month = buffer[2] & 0x0F;
                        int day = buffer[3] & 0x1F;
                        int dataCount = buffer[6] & 0x7F;
                        dataCount |= ((buffer[7] & 0x7F) << 7);
                        dataCount &= 0xFFFF;

                        currentRecord.setYear(year);
                        currentRecord.setMonth(month);
                        currentRecord.setDay(day);
                        currentRecord.setDataLength(dataCount);

                        // There are two shorts per count. For example, a count of 300 gives 600
                        // slots, filled six per -28 frame, so 100 frames.
                        waveBuffer = new short[dataCount * 2];
                        sendBytes(Command.requestEcgData(0));
                        connectFailCode = 9699584;
                        startConnectTimeout(resultListener);
                        break;
                    case -28: { // 重测点响应
                        readFromQueue(buffer, 1, 16);
                        if (!running) break;

                        // Each -28 frame carries six values, placed at frameIndex*6.
                        short[] waveData = FrameParser.parseShortWave(buffer);
                        if (expectedSeq == 10) expectedSeq = 0;
                        // The copy runs before the sequence check. A frame out of order still
                        // writes its slots, and the resend overwrites them after frameIndex
                        // rewinds.
                        if (waveBuffer != null && frameIndex >= 0) {
                            int start = frameIndex * 6;
                            int end = Math.min(Math.min(start + 6, waveBuffer.length), start + waveData.length);
                            for (int i = start; i < end; i++) {
                                waveBuffer[i] = waveData[i - start];
                            }
                        }

                        if (expectedSeq == (buffer[1] & 0x0F)) {
                            expectedSeq++; // 1~10
                            frameIndex++;
                            if (expectedSeq == 10
                                    && (buffer[1] & 0x40) == 0) {
                                sendBytes(Command.requestEcgData(1));
                                connectFailCode = 9699584;
                                startConnectTimeout(resultListener);
                            } else if ((buffer[1] & 0x40) != 0 &&
                                    frameIndex * 6 >= waveBuffer.length) {
                                expectedSeq = 0;
                                frameIndex = 0;
                                currentRecord.setData(waveBuffer);
                                fiveMinSteps.add(currentRecord);

                                if (Config.useNewProtocol) {  // 新协议
                                    sendBytes(Command.requestEcgData(0x7F));
                                } else { // 旧协议
                                    sendBytes(Command.requestEcgData(0x7E));
                                }

                                sleepMillis(500);
                                // fiveMinSteps grows by one per finished record. Below
                                // fiveMinCount, the next record's -29 start is requested;
                                // otherwise requestCount(3) moves on to category 3.
                                if (fiveMinSteps.size() < fiveMinCount) {
                                    sendBytes(Command.requestFiveMinSteps(1));
                                    connectFailCode = 9634048;
                                    startConnectTimeout(resultListener);
                                } else {
                                    sendBytes(Command.requestCount(3));
                                    connectFailCode = 9765120;
                                    startConnectTimeout(resultListener);
                                    notifyFiveMinStepsResult(fiveMinSteps);
                                }
                            }
                        } else {
                            // As for -26: rewind to the start of the block and ask for it again.
                            sleepMillis(100);
                            frameIndex = frameIndex - expectedSeq;
                            expectedSeq = 10;
                            if (byteQueue != null)
                                byteQueue.clear(); // 清空数据队列
                            sendBytes(Command.requestEcgData(2));
                            connectFailCode = 9699584;
                            startConnectTimeout(resultListener);
                        }
                        break;
                    }
                    case -27: // 重测点结束
                        readFromQueue(buffer, 1, 17);
                        if (!running) break;
                        // The size of the parsed result sets heartRateBuffer's length, filled six
                        // values per -26 frame.
                        ecgResult = FrameParser.parseEcgResult(buffer);
                        heartRateBuffer = new int[ecgResult.size()];
                        sendBytes(Command.requestHeartRateData(0));
                        connectFailCode = 9830656;
                        break;
                    case -26: // 重测心率响应
                        readFromQueue(buffer, 1, 16);
                        if (!running) break;

                        // Uses the same placement and block checks as -28, but into
                        // heartRateBuffer.
                        int[] heartRates = FrameParser.toInts(buffer);
                        if (expectedSeq == 10) expectedSeq = 0;
                        if (heartRateBuffer != null && frameIndex >= 0) {
                            int start = frameIndex * 6;
                            int end = Math.min(Math.min(start + 6, heartRateBuffer.length), start + heartRates.length);
                            for (int i = start; i < end; i++) {
                                heartRateBuffer[i] = heartRates[i - start];
                            }
                        }

                        if (expectedSeq == (buffer[1] & 0x0F)) {
                            expectedSeq++; // 1~10
                            frameIndex++;
                            if (expectedSeq == 10
                                    && (buffer[1] & 0x40) == 0) {
                                sendBytes(Command.requestHeartRateData(1));
                                connectFailCode = 9765120;
                                startConnectTimeout(resultListener);
                            } else if ((buffer[1] & 0x40) != 0 &&
                                    frameIndex * 6 >= ecgResult.size()) {
                                // The count, sequence and heart-rate data are attached just before
                                // the result is reported.
                                ecgResult.setCount(ecgRecordCount);
                                ecgResult.setSequence(sequenceNumber);
                                ecgResult.setData(heartRateBuffer);

                                expectedSeq = 0;
                                frameIndex = 0;

                                if (Config.useNewProtocol) {  // 新协议
                                    sendBytes(Command.requestHeartRateData(0x7F));
                                } else { // 旧协议
                                    sendBytes(Command.requestHeartRateData(0x7E));
                                }

                                sleepMillis(500);
                                // sequenceNumber counts wave segments against ecgRecordCount from
                                // the category-3 -32 frame. When they match, it resets to 1 and the
                                // type-0 piece header is asked for with requestPieceHeader(0).
                                notifyEachEcgResult(ecgResult);

                                // 下一段波形
                                if (sequenceNumber < ecgRecordCount) {
                                    sequenceNumber++;
                                    sendBytes(Command.requestWaveData(1));
                                    connectFailCode = 9765120;
                                    startConnectTimeout(resultListener);
                                } else {
                                    sequenceNumber = 1;
                                    sendBytes(Command.requestPieceHeader(0));
                                    connectFailCode = 10486016;
                                    startConnectTimeout(resultListener);
                                }
                            }
                        } else {
                            sleepMillis(100);
                            // Rewinds to the start of the block, so the resent frames overwrite
                            // the same slots. For example, frameIndex 13 with expectedSeq 3 goes
                            // back to 10.
                            frameIndex = frameIndex - expectedSeq;
                            expectedSeq = 10;
                            if (byteQueue != null)
                                byteQueue.clear(); // 清空数据队列
                            sendBytes(Command.requestHeartRateData(2));
                            connectFailCode = 9830656;
                            startConnectTimeout(resultListener);
                        }
                        break;
                    case -32: // 数据点数
                        readFromQueue(buffer, 1, 6);
                        if (!running) break;
                        // Two 7-bit groups, low first. Bytes 0x10 and 0x02 give 16 + 256 = 272, so
                        // the mask below keeps the value as it is.
                        int count = (buffer[4] & 0x7F) | ((buffer[5] & 0x7F) << 7);
                        count &= 0xFFFF;
                        // In stateCode 2 the count only goes to dataReader. In stateCode 3 the
                        // categories in the low 3 bits of byte 1 are walked in order 0 to 3. Each
                        // category either starts its download or, on a count of 0, asks
                        // requestCount for the next one.
                        if (stateCode == 2) {
                            cancelConnectTimeout();
                            if (dataReader != null) dataReader.onDaySteps(dayStepsResult, count);
                        } else if (stateCode == 3) {
                            if ((buffer[1] & 7) == 0) { // 血氧点
                                // These stored counts also decide between notifyDataEmpty and
                                // notifyDataEnd when a zero-length segment arrives.
                                pointCount = count;
                                if (pointCount > 0) {
                                    pointSpO2List = new ArrayList<>();
                                    sendBytes(Command.requestPointSpO2(0));
                                    connectFailCode = 9502976;
                                    startConnectTimeout(resultListener);
                                } else { // 血氧点数为0
                                    sendBytes(Command.requestCount(1));
                                    connectFailCode = 9437441;
                                    startConnectTimeout(resultListener);
                                }
                            } else if ((buffer[1] & 7) == 1) { // 异常点
                                dayStepsCount = count;
                                if (dayStepsCount > 0) {
                                    dayStepsList = new ArrayList<>();
                                    sendBytes(Command.requestDaySteps(0));
                                    connectFailCode = 9568512;
                                    startConnectTimeout(resultListener);
                                } else {
                                    sendBytes(Command.requestCount(2));
                                    connectFailCode = 9634048;
                                    startConnectTimeout(resultListener);
                                }
                            } else if ((buffer[1] & 7) == 2) { // 重测点
                                fiveMinCount = count;
                                if (fiveMinCount > 0) {
                                    fiveMinSteps = new ArrayList<>();
                                    sendBytes(Command.requestFiveMinSteps(1));
                                    connectFailCode = 9437442;
                                    startConnectTimeout(resultListener);
                                } else {
                                    sendBytes(Command.requestCount(3));
                                    connectFailCode = 9437443;
                                    startConnectTimeout(resultListener);
                                }
                            } else if ((buffer[1] & 7) == 3) { // 血氧波形点
                                ecgRecordCount = count;
                                if (ecgRecordCount > 0) {
                                    sendBytes(Command.requestWaveData(0));
                                    connectFailCode = 9765120;
                                    startConnectTimeout(resultListener);
                                } else {
                                    // With nothing to fetch in the last category, the type-0
                                    // piece header is asked for directly.
                                    sendBytes(Command.requestPieceHeader(0));
                                    connectFailCode = 10486016;
                                    startConnectTimeout(resultListener);
                                }
                            }
                        }
                        break;
                    case -46: // 分段数据
                        // The timeout is restarted before the body read, so a stream of segment
                        // frames keeps it from expiring.
                        startConnectTimeout(resultListener);
                        readFromQueue(buffer, 1, 19);
                        if (!running) break;
                        appendSpo2Samples(buffer);
                        break;
                    case -45: // 分段数据
                        startConnectTimeout(resultListener);
                        readFromQueue(buffer, 1, 19);
                        if (!running) break;
                        appendPulseSamples(buffer);
                        break;
                    // Byte 1 chooses the body length: 0x00 reads four more bytes, 0x01 six and
                    // 0x7F one. Any other value ends the frame after byte 1.
                    case -21: // 状态消息
                        readFromQueue(buffer, 1, 1);
                        if (!running) break;
                        if (buffer[1] == 0x00) { // 实时波形
                            readFromQueue(buffer, 2, 4);
                            if (!running) break;
                            // Each wave frame restarts the response timeout.
                            startResponseTimeout(realtimeCallback);
                            WaveData waveData = FrameParser.parseWave(buffer);
                            if (realtimeCallback != null)
                                realtimeCallback.onRealtimeWaveData(waveData.getEcgWave(),
                                        waveData.getRed(), waveData.getPleth(), waveData.getIr(), waveData.getSeq());
                            break;
                        } else if (buffer[1] == 0x01) { // 血氧数据
                            readFromQueue(buffer, 2, 6);
                            if (!running) break;
                            // onIdle is sent before parsing, even when parseSpo2 returns null.
                            onIdle(); // 发送idle命令

                            Spo2Data data = FrameParser.parseSpo2(buffer);
                            if (realtimeCallback != null && data != null) {
                                startFetchTimeout(realtimeCallback);
                                realtimeCallback.onSpo2Data(data.getStatus(), data.getSpo2(),
                                        data.getHeartRate(), data.getPi(), 0, -1);
                            }

                            // Both listeners can get the same reading. frameBuilder takes SpO2
                            // first and status fourth, while realtimeCallback takes status first.
                            if (frameBuilder != null && data != null) {
                                startFetchTimeout(frameBuilder);
                                frameBuilder.onSpo2Frame(data.getSpo2(), data.getHeartRate(),
                                        data.getPi(), data.getStatus(), 0, -1);
                            }
                            break;
                        } else if (buffer[1] == 0x7F) { // 结束
                            readFromQueue(buffer, 2, 1);
                            if (!running) break;
                            // 结束模式
                            pending = false;
                            stopReader();
                            stopTimer();
                            onIdle(); // 发送idle命令

                            // 取消连接超时、请求超时、接收超时计时器
                            cancelConnectTimeout();
                            cancelResponseTimeout();
                            cancelFetchTimeout();
                            if (realtimeCallback != null)
                                realtimeCallback.onRealtimeEnd();
                            if (frameBuilder != null)
                                frameBuilder.onEnd();
                        }
                        break;
                }
            }
        }
    }
}
