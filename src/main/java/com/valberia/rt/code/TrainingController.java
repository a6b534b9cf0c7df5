/*
 * Sends commands to a trainer and decodes its replies, which arrive as raw bytes. onReceiveBytes
 * appends incoming bytes to the shared byteQueue and starts a ReceiveThread if none is running.
 * That thread reads one type byte, then the fixed number of bytes for that packet type, checks the
 * checksum and reports to the listener. The request methods and the decoder share inherited
 * fields: state, timeout, busy, waiting, waveCount, caseCount, caseData and targetValue.
 * requestData is a chain of four steps: a timing command, a storage query, the case count, then
 * one case select per record.
 */
package com.valberia.rt.code;

import com.valberia.rt.code.bean.CaseData;
import com.valberia.rt.code.bean.RealtimeResultData;
import com.valberia.rt.code.bean.RealtimeWaveData;
import com.valberia.rt.code.bean.SdkConstants;
import com.valberia.rt.code.bean.TrainParams;
import com.valberia.rt.code.bean.TrainResult;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Talks to the trainer over a byte stream. Each request method sends a command, sets a timeout and
 * a state code, and starts the timer, while ReceiveThread decodes the replies. The state code is
 * passed back in onFail so the listener can tell which request failed: 0 firmware, 1 set time, 2
 * data, 3 delete, 5 training parameters, 6 impedance, 7 start training.
 */
public class TrainingController extends Device {
    public String logTag = "AcmeRT";

    /**
     * Decoder thread that consumes bytes from the shared queue; it may call resetReceiver on
     * itself, which ends its own loop.
     */
    public class ReceiveThread extends Thread {
        /**
         * Reused for every packet with the type byte at index 0; the largest packet read here is
         * 39 bytes (type 0xE1), so 128 is enough.
         */
        public byte[] buffer = new byte[128];
        public ConcurrentLinkedQueue<Byte> queue;
        /**
         * Volatile so that stopReceiving, called from another thread or from this one, is seen by
         * the polling loops in run and readInto.
         */
        public volatile boolean running;

        public ReceiveThread(ConcurrentLinkedQueue<Byte> q) {
            queue = q;
            running = true;
        }

        public void stopReceiving() {
            running = false;
        }

        // Busy-waits until the requested bytes have arrived or the thread is stopped
        public void readInto(byte[] data, int start, int length) {
            // Decrementing i when the queue is empty retries the same slot, so readInto(buffer, 1,
            // 2) fills exactly buffer[1] and buffer[2]. If running turns false midway, the
            // remaining slots keep bytes from an earlier packet.
            for (int i = start; (i < length + start) && running; ++i) {
                if (queue != null && !queue.isEmpty()) {
                    data[i] = queue.poll();
                } else {
                    --i;
                }
            }
        }

        @Override
        public void run() {
            // Spins without sleeping while the queue is empty.
            while (running) {
                if (queue != null && !queue.isEmpty()) {
                    // The first byte picks the packet type. A type byte not listed in the switch
                    // is dropped, and the loop goes on with the next byte.
                    readInto(buffer, 0, 1);
                    // stopReceiving may have been called while readInto was waiting for the type
                    // byte.
                    if (!running) {
                        return;
                    }
                    switch (buffer[0]) {
                        case (byte) 0xD0:
                            // Three-byte reply: type, status, checksum.
                            readInto(buffer, 1, 2);
                            stopTimer();
                            // resetReceiver clears the queue and stops this thread, so run returns
                            // after this packet. Any bytes already queued behind it are lost, and
                            // the next onReceiveBytes starts a fresh thread.
                            resetReceiver();
                            byte[] trainParamsReply = new byte[3];
                            System.arraycopy(buffer, 0, trainParamsReply, 0, 3);
                            // The whole copy, including its trailing byte, is passed to
                            // checksumByte, and the result is compared with that trailing byte;
                            // every other packet type follows the same pattern.
                            if (ResultParser.checksumByte(trainParamsReply) == buffer[2]) {
                                if (buffer[1] == 0x00) {
                                    // 设置训练参数成功
                                    if (listener != null) {
                                        listener.onSetTrainParamsSuccess();
                                    }
                                } else {
                                    // 设置训练参数失败
                                    if (listener != null) {
                                        listener.onFail(state, SdkConstants.ERRORCODE_FAIL);
                                    }
                                }
                            } else {
                                // 校验和错误
                                if (listener != null) {
                                    listener.onFail(state, SdkConstants.ERRORCODE_CHECKSUM);
                                }
                            }
                            break;
                        case (byte) 0xD1:
                            // Unlike 0xD0, this case does not reset the receiver, so the same
                            // thread stays alive to read the wave packets that follow.
                            readInto(buffer, 1, 2);
                            byte[] startTrainReply = new byte[3];
                            System.arraycopy(buffer, 0, startTrainReply, 0, 3);
                            stopTimer();
                            // The training that starts numbers its wave packets from 0.
                            waveCount = 0;
                            if (ResultParser.checksumByte(startTrainReply) == buffer[2]) {
                                // 启动训练响应
                                if (listener != null) {
                                    if (buffer[1] == 0x00) {
                                        // 启动训练成功
                                        listener.onStartTrainSuccess();
                                    } else {
                                        listener.onFail(state, SdkConstants.ERRORCODE_FAIL);
                                    }
                                }
                            } else {
                                // 校验和错误
                                if (listener != null) {
                                    listener.onFail(state, SdkConstants.ERRORCODE_CHECKSUM);
                                }
                            }
                            break;
                        case (byte) 0xD2:
                            // Fifteen-byte packet: byte 1 is the kind (1 wave, 2 result), bytes 2
                            // and 3 the package number, byte 4 the mode, byte 14 the checksum.
                            readInto(buffer, 1, 14);
                            byte[] realtimePacket = new byte[15];
                            System.arraycopy(buffer, 0, realtimePacket, 0, 15);
                            if (ResultParser.checksumByte(realtimePacket) == buffer[14]) {
                                if (buffer[1] == 0x01) {
                                    // Two 7-bit halves, low byte first: buffer[2] = 0x05 and
                                    // buffer[3] = 0x01 give 5 + 128 = 133. The largest possible
                                    // value is 16383, so the 0xFFFF mask never changes the result.
                                    int packageNumber = ((buffer[2] & 0x7F) | ((buffer[3] & 0x7F) << 7)) & 0xFFFF;
                                    int trainingMode = buffer[4] & 0x7F;
                                    // 波形包
                                    if (packageNumber == waveCount) {
                                        ++waveCount;
                                        RealtimeWaveData data = ResultParser.parseRealtimeWave(realtimePacket);
                                        if (listener != null) {
                                            listener.onRealtimeWaveData(data);
                                        }
                                    } else {
                                        // On a gap, for example waveCount 7 and a packet numbered
                                        // 9, nothing is delivered. The thread waits 500 ms,
                                        // discards the queued bytes and sends buildDoublePara with
                                        // the expected number 7 and this packet's mode. waveCount
                                        // stays 7.
                                        delay(500);
                                        if (queue != null) {
                                            queue.clear();
                                        }
                                        send(ProtocolCommands.buildDoublePara(waveCount, trainingMode));
                                    }
                                } else if (buffer[1] == 0x02) {
                                    // A result packet ends the operation but does not stop the
                                    // timer or the receiver.
                                    endOperation();
                                    // 结果包
                                    RealtimeResultData data = ResultParser.parseRealtimeResult(realtimePacket);
                                    if (listener != null) {
                                        listener.onRealtimeResultData(data);
                                    }
                                }
                            } else {
                                // 校验和错误
                                if (listener != null) {
                                    listener.onFail(state, SdkConstants.ERRORCODE_CHECKSUM);
                                }
                            }
                            break;
                        case (byte) 0xD3:
                            // Thirty-byte packet with its checksum at index 29; the timer and
                            // receiver are left as they are.
                            readInto(buffer, 1, 29);
                            byte[] trainResultPacket = new byte[30];
                            System.arraycopy(buffer, 0, trainResultPacket, 0, 30);
                            if (ResultParser.checksumByte(trainResultPacket) == buffer[29]) {
                                TrainResult data = ResultParser.parseTrainResult(trainResultPacket);
                                if (listener != null) {
                                    listener.onTrainResult(data);
                                }
                            } else {
                                // 校验和错误
                                if (listener != null) {
                                    listener.onFail(state, SdkConstants.ERRORCODE_CHECKSUM);
                                }
                            }
                            break;
                        case (byte) 0xD4:
                            // Three-byte stop reply: type, reason, checksum.
                            readInto(buffer, 1, 2);
                            endOperation();
                            resetReceiver();
                            byte[] stopTrainReply = new byte[3];
                            System.arraycopy(buffer, 0, stopTrainReply, 0, 3);
                            if (ResultParser.checksumByte(stopTrainReply) == buffer[2]) {
                                if (listener != null) {
                                    // Reasons 0 to 3 are passed on as is; any other value produces
                                    // no callback even though the checksum matched.
                                    if (buffer[1] == 0x00) {
                                        listener.onStopTrain(0);
                                    } else if (buffer[1] == 0x01) {
                                        listener.onStopTrain(1);
                                    } else if (buffer[1] == 0x02) {
                                        listener.onStopTrain(2);
                                    } else if (buffer[1] == 0x03) {
                                        listener.onStopTrain(3);
                                    }
                                }
                            } else {
                                // 校验和错误
                                if (listener != null) {
                                    listener.onFail(state, SdkConstants.ERRORCODE_CHECKSUM);
                                }
                            }
                            break;
                        case (byte) 0xD5:
                            readInto(buffer, 1, 2);
                            byte[] impedanceReply = new byte[3];
                            System.arraycopy(buffer, 0, impedanceReply, 0, 3);
                            stopTimer();
                            resetReceiver();
                            if (ResultParser.checksumByte(impedanceReply) == buffer[2]) {
                                // Only the low 7 bits carry the level, giving 0 to 127.
                                int impedanceLevel = buffer[1] & 0x7F;
                                if (listener != null) {
                                    listener.onImpedanceLevel(impedanceLevel);
                                }
                            } else {
                                // 校验和错误
                                if (listener != null) {
                                    listener.onFail(state, SdkConstants.ERRORCODE_CHECKSUM);
                                }
                            }
                            break;
                        case (byte) 0xE1:
                            // Thirty-nine-byte packet: type, a record or control byte at index 1,
                            // and the checksum at index 38.
                            readInto(buffer, 1, 38);
                            byte[] casePacket = new byte[39];
                            System.arraycopy(buffer, 0, casePacket, 0, 39);
                            if (ResultParser.checksumByte(casePacket) == buffer[38]) {
                                // Values 0x7D, 0x7E and 0x7F in buffer[1] are control replies that
                                // end the operation, and any other value is a case record. 0x7D is
                                // 125, the storageNumber that requestData accepts even while
                                // busy.
                                if (buffer[1] == 0x7D) {
                                    endOperation();
                                    // 通讯停止
                                    stopTimer();
                                    resetReceiver();
                                    if (listener != null) {
                                        listener.onStopCommunicate();
                                    }
                                } else if (buffer[1] == 0x7E) {
                                    endOperation();
                                    stopTimer();
                                    resetReceiver();
                                } else if (buffer[1] == 0x7F) {
                                    endOperation();
                                    stopTimer();
                                    resetReceiver();
                                    if (listener != null) {
                                        listener.onDeleteSuccess();
                                    }
                                } else {
                                    CaseData data = ResultParser.parseCaseData(casePacket);
                                    // caseData is a fresh list only when the 0xE0 handler saw a
                                    // target other than 125. For target 125, caseData was not
                                    // created in that handler, so it may be null or an earlier
                                    // list.
                                    if (caseData != null) {
                                        caseData.add(data);
                                    }
                                    // A record whose number is below caseCount asks for the next
                                    // one with select 1. With caseCount 3 and records numbered 1,
                                    // 2, 3, the first two each send select 1, and record 3 sends
                                    // select with targetValue and then reports the list.
                                    if (data.getCaseNumber() < caseCount) {
                                        send(ProtocolCommands.buildCaseSelectPara(1));
                                        timeout = SdkConstants.ERRORCODE_GET_DATA_TIMEOUT;
                                        startTimer();
                                    } else {
                                        send(ProtocolCommands.buildCaseSelectPara(targetValue));
                                        timeout = SdkConstants.ERRORCODE_GET_DATA_TIMEOUT;
                                        startTimer();
                                        // Waits 200 ms after sending the final select, then passes
                                        // the collected list to the listener.
                                        delay(200);
                                        if (listener != null) {
                                            listener.onCaseData(caseData);
                                        }
                                    }
                                }
                            } else {
                                // 校验和错误
                                if (listener != null) {
                                    listener.onFail(state, SdkConstants.ERRORCODE_CHECKSUM);
                                }
                            }
                            break;
                        case (byte) 0xE0:
                            // Four-byte packet: type, count low 7 bits, count high 7 bits,
                            // checksum.
                            readInto(buffer, 1, 3);
                            byte[] caseCountPacket = new byte[4];
                            System.arraycopy(buffer, 0, caseCountPacket, 0, 4);
                            if (ResultParser.checksumByte(caseCountPacket) == buffer[3]) {
                                // Same 7-bit packing as the wave package number; for example 0x0A
                                // and 0x00 give a count of 10.
                                caseCount = ((buffer[1] & 0x7F) | ((buffer[2] & 0x7F) << 7)) & 0xFFFF;
                                if (caseCount > 0) {
                                    // For target 125 the select is sent with 125 at once, without
                                    // creating a new list or starting from record 0.
                                    if (targetValue == 0x7D) {
                                        send(ProtocolCommands.buildCaseSelectPara(targetValue));
                                        timeout = SdkConstants.ERRORCODE_GET_DATA_TIMEOUT;
                                        startTimer();
                                    } else {
                                        caseData = new ArrayList<>();
                                        // Any other target starts a new list and selects record 0.
                                        send(ProtocolCommands.buildCaseSelectPara(0));
                                        timeout = SdkConstants.ERRORCODE_GET_DATA_TIMEOUT;
                                        startTimer();
                                    }
                                } else {
                                    endOperation();
                                    // 一个案例也没有
                                    stopTimer();
                                    resetReceiver();
                                    if (listener != null) {
                                        listener.onEmpty();
                                    }
                                }
                            } else {
                                // Unlike most checksum failures here, this one also ends the
                                // operation and resets the receiver, because requestData set busy.
                                endOperation();
                                // 校验和错误
                                stopTimer();
                                resetReceiver();
                                if (listener != null) {
                                    listener.onFail(state, SdkConstants.ERRORCODE_CHECKSUM);
                                }
                            }
                            break;
                        case (byte) 0xF3:
                            // Reads the status and the trailing byte; this reply is not checked
                            // with checksumByte.
                            readInto(buffer, 1, 2);
                            // This reply serves two requests. In state 1 it finishes
                            // requestSetTime. In state 2 it is the first step of
                            // requestData, which goes on to request the case count.
                            if (buffer[1] == 0x00) {
                                // The success path for set time needs a listener; the timer is
                                // stopped only inside this branch.
                                if (listener != null && state == SdkConstants.OPERATE_SET_TIME) {
                                    stopTimer();
                                    resetReceiver();
                                    listener.onSetTimeSuccess();
                                } else if (state == SdkConstants.OPERATE_GET_DATA) {
                                    // Second step of requestData: the receiver is not reset, so
                                    // this thread reads the 0xE0 count reply.
                                    send(ProtocolCommands.buildStorageInfoQuery());
                                    timeout = SdkConstants.ERRORCODE_GET_STORAGE_INFO_TIMEOUT;
                                    startTimer();
                                }
                            } else {
                                // 设置时间失败
                                endOperation();
                                stopTimer();
                                resetReceiver();
                                if (listener != null) {
                                    listener.onFail(state, SdkConstants.ERRORCODE_FAIL);
                                }
                            }
                            break;
                        case (byte) 0xF2:
                            // Eight-byte packet with its checksum at index 7; parseVersion
                            // receives the whole shared buffer, not the copy.
                            readInto(buffer, 1, 7);
                            stopTimer();
                            resetReceiver();
                            byte[] versionPacket = new byte[8];
                            System.arraycopy(buffer, 0, versionPacket, 0, 8);
                            if (ResultParser.checksumByte(versionPacket) == buffer[7]) {
                                String versionString = ResultParser.parseVersion(buffer);
                                if (listener != null) {
                                    listener.onFirmwareVersion(versionString);
                                }
                            } else {
                                // info包校验和错误
                                if (listener != null) {
                                    listener.onFail(state, SdkConstants.ERRORCODE_CHECKSUM);
                                }
                            }

                            break;
                        case (byte) 0xE3:
                            readInto(buffer, 1, 2);
                            stopTimer();
                            resetReceiver();
                            byte[] deleteReply = new byte[3];
                            System.arraycopy(buffer, 0, deleteReply, 0, 3);
                            if (ResultParser.checksumByte(deleteReply) == buffer[2]) {
                                // A failure status is always reported as OPERATE_DELETE_DATA,
                                // while a checksum failure reports the current state.
                                if (buffer[1] != 0x00) {
                                    if (listener != null) {
                                        listener.onFail(SdkConstants.OPERATE_DELETE_DATA, SdkConstants.ERRORCODE_FAIL);
                                    }
                                } else {
                                    if (listener != null) {
                                        listener.onDeleteSuccess();
                                    }
                                }
                            } else {
                                // 校验和错误
                                if (listener != null) {
                                    listener.onFail(state, SdkConstants.ERRORCODE_CHECKSUM);
                                }
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Created on demand by onReceiveBytes and set to null by resetReceiver; at most one instance
     * is referenced at a time.
     */
    public ReceiveThread receiver = null;

    @Override
    public void requestStartTrain(int code) {
        // Refused while a data request is busy or a reply is awaited. This check does not set busy
        // itself.
        if (busy) {
            return;
        }
        if (waiting) {
            return;
        }
        // Each request method follows the same order: send, set timeout, set state, start the
        // timer. The decoder passes state to onFail for replies to this request.
        send(ProtocolCommands.buildSinglePara(code));
        timeout = SdkConstants.ERRORCODE_START_TRAIN_TIMEOUT;
        state = SdkConstants.OPERATE_START_TRAIN;
        startTimer();
    }

    @Override
    public void release() {
        // Stops the decoder and clears queued bytes before the base class releases its own
        // resources.
        resetReceiver();
        super.release();
    }

    @Override
    public void resetReceiver() {
        // Clearing the queue also empties the running thread's view, since the thread holds the
        // same queue object.
        if (byteQueue != null) {
            byteQueue.clear();
        }
        if (receiver != null) {
            // The thread is not joined; it leaves its loop the next time it checks running.
            receiver.stopReceiving();
            receiver = null;
        }
    }

    @Override
    public void requestData(int storageNumber) {
        // While busy, only storageNumber 125 (0x7D) may start again, which the 0xE0 handler treats as
        // sending the command without fetching records.
        if (busy && storageNumber != 125) {
            return;
        }
        if (waiting) {
            return;
        }
        // targetValue is read later by the 0xE0 handler and by the select that follows the last
        // case record.
        targetValue = storageNumber;
        // busy set here also blocks requestStartTrain until the operation ends.
        busy = true;
        // The first step is the same timing command as requestSetTime; the 0xF3 reply continues
        // the chain only because state is OPERATE_GET_DATA.
        send(ProtocolCommands.buildTiming());
        timeout = SdkConstants.ERRORCODE_SETTIME_TIMEOUT;
        state = SdkConstants.OPERATE_GET_DATA;
        startTimer();
    }

    @Override
    public void requestSetTrainParams(TrainParams params) {
        // A null params object sends nothing and reports nothing to the listener.
        if (params == null) {
            return;
        }
        // The four values are sent in the order mode, capacity, flow, number.
        send(ProtocolCommands.buildTriplePara(params.getTrainMode(), params.getTargetCapacity(), params.getTargetFlow(), params.getTargetNumber()));
        timeout = SdkConstants.ERRORCODE_SET_TRAIN_PARAMS_TIMEOUT;
        state = SdkConstants.OPERATE_SET_TRAIN_PARAMS;
        startTimer();
    }

    @Override
    public void requestSetTime() {
        // Unlike requestData and requestStartTrain, this method does not check busy or waiting.
        send(ProtocolCommands.buildTiming());
        timeout = SdkConstants.ERRORCODE_SETTIME_TIMEOUT;
        state = SdkConstants.OPERATE_SET_TIME;
        startTimer();
    }

    @Override
    public void requestImpedanceLevel() {
        // The answer arrives as a 0xD5 packet, whose low 7 bits carry the level.
        send(ProtocolCommands.buildImpedanceLevelQuery());
        timeout = SdkConstants.ERRORCODE_GET_IMPEDANCELEVEL_TIMEOUT;
        state = SdkConstants.OPERATE_GET_IMPEDANCELEVEL;
        startTimer();
    }

    @Override
    public void requestFirmwareVersion() {
        // The answer arrives as an 0xF2 packet and is reported through onFirmwareVersion.
        send(ProtocolCommands.buildVersionQuery());
        timeout = SdkConstants.ERRORCODE_DEVICE_VERSION_TIMEOUT;
        state = SdkConstants.OPERATE_GET_DEVICE_VERSION;
        startTimer();
    }

    @Override
    public void requestDeleteData() {
        // Success arrives either as an 0xE3 reply with status 0 or as an 0xE1 packet with 0x7F;
        // both call onDeleteSuccess.
        send(ProtocolCommands.buildDeleteDataCommand());
        timeout = SdkConstants.ERRORCODE_DELETE_DATA_TIMEOUT;
        state = SdkConstants.OPERATE_DELETE_DATA;
        startTimer();
    }

    @Override
    public void onReceiveBytes(byte[] buffer) {
        // Bytes are appended in arrival order; when byteQueue is null they are dropped.
        if (byteQueue != null) {
            for (int i = 0; i < buffer.length; ++i) {
                byteQueue.offer(buffer[i]);
            }
        }
        // The thread starts after this chunk is queued, so it finds the bytes already waiting;
        // after resetReceiver, the next chunk starts a new thread.
        if (receiver == null) {
            receiver = new ReceiveThread(byteQueue);
            receiver.start();
        }
    }
}
