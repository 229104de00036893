/*
 * Runs one background queue of HTTP requests, routes their replies, and keeps a small persistent
 * state in two record stores. Callers queue work through sendPacket or enqueue. The worker thread
 * started by the constructor polls once a second, takes the oldest request and fetches it through
 * openConnection. Mode 1 replies go to the current pay handler and mode 2 replies go to
 * handleResult, which decodes the payload into a fresh DataRecord according to the connector's
 * mode and stage. Failed requests are put back or reported as errors according to their retry
 * count. The "Net" store keeps the connection type and device id across runs, and "PayStore" keeps
 * an index into pay records that getNextPaySystem2 walks to pick the next pay handler.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.TimerTask;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class Net implements Runnable {
   static DebugLog log = DebugLog.create("Net");
   /**
    * Singleton holder, filled on the first getInstance call.
    */
   private static Net instance = null;
   /**
    * Pending HttpRequest objects in FIFO order: enqueue appends and dequeue takes index 0.
    */
   private ItemList queue = null;
   /**
    * Registered pay handlers; getNextPaySystem2 only ever returns index 0 of this list, or null.
    */
   private ItemList paySystems = null;
   /**
    * Current pay handler, null until paySystemBegin or paySystemSuccess picks one; mode 1 replies
    * in run go to it.
    */
   ResponseHandler paySystem;
   /**
    * While this is true, the first successful mode 2 request writes its connection type to records
    * 1 and 2 of the "Net" store and then clears the flag, and failed retries alternate the
    * connection type only while it is set; at start it is loaded from record 1.
    */
   private static boolean pendingSend = true;
   /**
    * Connection type that sendPacket gives to new requests; it is persisted as record 2 of "Net",
    * and a null record there reads back as -1.
    */
   public static byte connectType = 1;
   /**
    * Persisted as record 3 of "Net".
    */
   private boolean sendFlag;

   /**
    * Persisted as record 4 as a UTF string; this default is written only when the store is first
    * created.
    */
   private String deviceId = "00000000000000";
   private TimerTask timerTask = null;

   /**
    * Creates the instance, and with it the worker thread, on the first call; later calls return
    * the same object.
    */
   public static Net getInstance() {
      if (instance == null) {
         instance = new Net();
      }

      return instance;
   }

   /**
    * The lists and both stores are set up before the thread starts, so run never sees a null
    * queue.
    */
   private Net() {
      queue = new ItemList(3);
      new ItemList(3);
      paySystems = new ItemList(3);
      _Init_Rms();
      _Init_PayQuese();
      new Thread(this).start();
   }

   private void _Init_Rms() {
      RecordStorage rs = null;

      try {
         rs = new RecordStorage("Net");
         int rcount = rs.getRecordCount();
         
         // Four records mean the store was fully written before; fewer means a new or partial
         // store, which is wiped and rebuilt with the current defaults.
         if (rcount >= 4) {
            // Each record pair has its own try block, so a bad connection-type record does not
            // stop the device id from loading.
            try {
               boolean send = rs.readBoolean(1);
               byte b = getConncetType(rs);
               // The fields change only after both reads of the pair have succeeded.
               pendingSend = send;
               connectType = b;
            } catch (Exception e) {
               log.error(e, "getConncetType() " + " is Error");
            }

            try {
               boolean m = rs.readBoolean(3);
               String mid = getMID_Rms(rs);
               sendFlag = m;
               deviceId = mid;
            } catch (Exception e) {
               log.error(e, "ReadRms_MID() is Error ");
            }
         } else {
            rs.deleteStore();
            rs.open("Net");
            // The adds must stay in this order, because the reads here and the setBoolean and
            // setRecord calls in run address them as records 1 pendingSend, 2 connectType, 3
            // sendFlag, 4 deviceId.
            rs.addBoolean(pendingSend);
            rs.addRecord(ByteCodec.byteToBytes(connectType));
            rs.addBoolean(sendFlag);
            rs.addRecord(ByteCodec.encodeUtf(deviceId));
         }
      } catch (Exception e) {
         log.error(e, "_Init_Rms() is Exception");
      } finally {
         rs.close();
      }

   }

   private static void _Init_PayQuese() {
      RecordStorage rs = null;

      try {
         rs = new RecordStorage("PayStore");
         int rcount = rs.getRecordCount();
         // A store with fewer than two records is rebuilt: record 1 holds the pay index, which
         // starts at 3 so it points just past the two header records, and record 2 holds a counter
         // that starts at 0.
         if (rcount < 2) {
            rs.deleteStore();
            rs.open("PayStore");
            rs.addInt(3);
            rs.addInt(0);
         }
      } catch (Exception e) {
         log.error(e, "Rms_InitPayQueue() is Exception");
      } finally {
         rs.close();
      }

   }

   /**
    * Changes the type for later requests and sets pendingSend again, so the next successful mode 2
    * request stores its type in the "Net" store.
    */
   public static void setConnectType(byte type) {
      pendingSend = true;
      connectType = type;
   }

   /**
    * Appends to the tail; an error is logged and the request is dropped.
    */
   public final void enqueue(HttpRequest http) {
      try {
         queue.add(http);
      } catch (Exception e) {
         log.error(e, e.toString());
      }
   }

   /**
    * Wraps the data in an HttpRequest with the current connectType and queues it; the worker
    * thread sends it later, so this returns at once.
    */
   public final void sendPacket(RequestThread connector, String url, byte[] postData) {
      HttpRequest http = new HttpRequest(connector, url, postData, connectType, (byte)2);
      enqueue(http);
   }

   /**
    * Called on the worker thread from run. It returns early once the connector has stopped
    * running, and it logs every error instead of throwing it.
    */
   static void handleResult(RequestEnvelope response) {
      try {
         RequestThread connector = response.request.connector;
         if (response == null || !connector.running) {
            return;
         }

         // state 1 carries a reply to parse. States 5 to 8 are failures: they show
         // NetErrorScreen, or only refresh the canvas for a background connector. Other states are
         // ignored.
         switch(response.state) {
         case 1:
            try {
               byte[] payload = response.payload;
               // A null payload leaves completed unset.
               if (payload != null) {
                  switch(connector.mode) {
                  case 0:
                     // Stages below 12 are binary replies read through a DataInputStream into a
                     // new DataRecord, which replaces any earlier one; stages 12 to 21 get the raw
                     // bytes.
                     if (connector.stage < 12) {
                        ByteArrayInputStream subis = new ByteArrayInputStream(payload);
                        DataInputStream dis = new DataInputStream(subis);
                        connector.record = new DataRecord();
                        switch(connector.stage) {
                        case 0:
                           connector.readStage0(dis);
                           break;
                        case 1:
                           connector.readStage1(dis);
                           break;
                        case 2:
                           // Stage 2 needs the marker 100; any other value throws, and the throw
                           // reaches the retry check in the catch below.
                           if (100 != RequestThread.readMarker(dis)) {
                              throw new IOException("error = 1");
                           }

                           // After the status byte, a status 1 reply holds a UTF name and then 34
                           // bytes: int, int, long, int, long, short, int.
                           connector.record.addStatus = dis.readByte();
                           if (connector.record.addStatus == 1) {
                              connector.record.addName = dis.readUTF();
                              connector.record.addPrice = dis.readInt();
                              connector.record.addChangePercent = dis.readInt();
                              connector.record.addVolume = dis.readLong();
                              connector.record.addCurrentHand = dis.readInt();
                              connector.record.addAmount = dis.readLong();
                              connector.record.addVolumeRatio = dis.readShort();
                              connector.record.addAmplitude = dis.readInt();
                           }
                           break;
                        case 3:
                           // Unlike stage 2, a marker other than 100 is not an error here: the
                           // record stays empty and the request is still marked completed.
                           if (100 == RequestThread.readMarker(dis)) {
                              connector.record.quoteStatus = dis.readByte();
                              if (connector.record.quoteStatus == 1) {
                                 // all values are read before any is stored
                                 dis.readUTF();
                                 int latestPrice = dis.readInt();
                                 long turnover = dis.readLong();
                                 int change = dis.readInt();
                                 int changePercent = dis.readInt();
                                 long totalVolume = dis.readLong();
                                 // Three ints are read and dropped to keep the stream position in
                                 // step with the reply layout.
                                 dis.readInt();
                                 dis.readInt();
                                 dis.readInt();
                                 int volumeRatio = dis.readInt();
                                 short amplitude = dis.readShort();
                                 int openPrice = dis.readInt();
                                 int prevClose = dis.readInt();
                                 int highPrice = dis.readInt();
                                 int lowPrice = dis.readInt();
                                 connector.record.latestPrice = latestPrice;
                                 connector.record.turnover = turnover;
                                 connector.record.change = change;
                                 connector.record.changePercent = changePercent;
                                 connector.record.totalVolume = totalVolume;
                                 connector.record.volumeRatio = volumeRatio;
                                 connector.record.amplitude = amplitude;
                                 connector.record.openPrice = openPrice;
                                 connector.record.prevClose = prevClose;
                                 connector.record.highPrice = highPrice;
                                 connector.record.lowPrice = lowPrice;
                              }
                           }
                           break;
                        case 4:
                           connector.readStage4(dis);
                           break;
                        case 5:
                           connector.readStage5(dis);
                           break;
                        case 6:
                           // A marker other than 100 leaves the record empty, as in stage 3.
                           if (100 == RequestThread.readMarker(dis)) {
                              connector.record.historyStatus = dis.readByte();
                              if (connector.record.historyStatus == 1) {
                                 // After the name, which is dropped, a history reply holds 48
                                 // bytes: a long time, four ints, two longs and two ints, all read
                                 // before any is stored.
                                 dis.readUTF();
                                 long historyTime = dis.readLong();
                                 int historyOpen = dis.readInt();
                                 int historyHigh = dis.readInt();
                                 int historyLow = dis.readInt();
                                 int historyClose = dis.readInt();
                                 long historyVolume = dis.readLong();
                                 long historyAmount = dis.readLong();
                                 int historyChange = dis.readInt();
                                 int historyChangePercent = dis.readInt();
                                 connector.record.historyTime = historyTime;
                                 connector.record.historyOpen = historyOpen;
                                 connector.record.historyHigh = historyHigh;
                                 connector.record.historyLow = historyLow;
                                 connector.record.historyClose = historyClose;
                                 connector.record.historyVolume = historyVolume;
                                 connector.record.historyAmount = historyAmount;
                                 connector.record.historyChange = historyChange;
                                 connector.record.historyChangePercent = historyChangePercent;
                              }
                           }
                           break;
                        case 7:
                           if (100 == RequestThread.readMarker(dis)) {
                              connector.record.quoteStatus = dis.readByte();
                              if (connector.record.quoteStatus == 1) {
                                 // After the name, the quote holds 144 bytes: four ints; twenty
                                 // ints of price and volume for sell levels 5 down to 1 and then
                                 // buy levels 1 up to 5; six ints; a long; two dropped ints; an
                                 // int; and two shorts, of which the last is dropped.
                                 String stockName = dis.readUTF();
                                 int lastPrice = dis.readInt();
                                 int avgPrice = dis.readInt();
                                 int highPrice = dis.readInt();
                                 int lowPrice = dis.readInt();
                                 int sell5Price = dis.readInt();
                                 int sell5Volume = dis.readInt();
                                 int sell4Price = dis.readInt();
                                 int sell4Volume = dis.readInt();
                                 int sell3Price = dis.readInt();
                                 int sell3Volume = dis.readInt();
                                 int sell2Price = dis.readInt();
                                 int sell2Volume = dis.readInt();
                                 int sell1Price = dis.readInt();
                                 int sell1Volume = dis.readInt();
                                 int buy1Price = dis.readInt();
                                 int buy1Volume = dis.readInt();
                                 int buy2Price = dis.readInt();
                                 int buy2Volume = dis.readInt();
                                 int buy3Price = dis.readInt();
                                 int buy3Volume = dis.readInt();
                                 int buy4Price = dis.readInt();
                                 int buy4Volume = dis.readInt();
                                 int buy5Price = dis.readInt();
                                 int buy5Volume = dis.readInt();
                                 int changePercent = dis.readInt();
                                 int changeAmount = dis.readInt();
                                 int currentHand = dis.readInt();
                                 int totalHand = dis.readInt();
                                 int openPrice = dis.readInt();
                                 int prevClose = dis.readInt();
                                 long turnover = dis.readLong();
                                 dis.readInt();
                                 dis.readInt();
                                 int amplitude = dis.readInt();
                                 short volumeRatio = dis.readShort();
                                 dis.readShort();
                                 connector.record.stockName = stockName;
                                 connector.record.lastPrice = lastPrice;
                                 connector.record.avgPrice = avgPrice;
                                 connector.record.highPrice = highPrice;
                                 connector.record.lowPrice = lowPrice;
                                 connector.record.sell5Price = sell5Price;
                                 connector.record.sell5Volume = sell5Volume;
                                 connector.record.sell4Price = sell4Price;
                                 connector.record.sell4Volume = sell4Volume;
                                 connector.record.sell3Price = sell3Price;
                                 connector.record.sell3Volume = sell3Volume;
                                 connector.record.sell2Price = sell2Price;
                                 connector.record.sell2Volume = sell2Volume;
                                 connector.record.sell1Price = sell1Price;
                                 connector.record.sell1Volume = sell1Volume;
                                 connector.record.buy1Price = buy1Price;
                                 connector.record.buy1Volume = buy1Volume;
                                 connector.record.buy2Price = buy2Price;
                                 connector.record.buy2Volume = buy2Volume;
                                 connector.record.buy3Price = buy3Price;
                                 connector.record.buy3Volume = buy3Volume;
                                 connector.record.buy4Price = buy4Price;
                                 connector.record.buy4Volume = buy4Volume;
                                 connector.record.buy5Price = buy5Price;
                                 connector.record.buy5Volume = buy5Volume;
                                 connector.record.changePercent = changePercent;
                                 connector.record.changeAmount = changeAmount;
                                 connector.record.currentHand = currentHand;
                                 connector.record.totalHand = totalHand;
                                 connector.record.openPrice = openPrice;
                                 connector.record.prevClose = prevClose;
                                 connector.record.turnover = turnover;
                                 connector.record.amplitude = amplitude;
                                 connector.record.volumeRatio = volumeRatio;
                              }
                           }
                           break;
                        case 8:
                           connector.readStage8(dis);
                           break;
                        case 9:
                           connector.readStage9(dis);
                           break;
                        // Stage 10 and unknown stages below 12 read nothing, but they still leave
                        // a fresh empty record and mark the request completed.
                        case 10:
                        default:
                           break;
                        case 11:
                           connector.readStage11(dis);
                        }
                     } else {
                        switch(connector.stage) {
                        case 12:
                           connector.applyStage12(payload);
                           break;
                        case 13:
                           connector.applyStage13(payload);
                           break;
                        case 14:
                           connector.applyStage14(payload);
                           break;
                        case 15:
                           connector.applyStage15(payload);
                           break;
                        case 16:
                           connector.applyStage16(payload);
                           break;
                        case 17:
                           connector.applyStage17(payload);
                           break;
                        case 18:
                           connector.applyStage18(payload);
                           break;
                        case 19:
                           connector.applyStage19(payload);
                           break;
                        case 20:
                           connector.applyStage20(payload);
                           break;
                        case 21:
                           connector.applyStage21(payload);
                        }
                     }
                     break;
                  // Connector mode 1 passes the whole payload to applyPage, whatever the stage.
                  case 1:
                     connector.applyPage(payload);
                  }

                  // Set after any connector mode, including modes with no branch above.
                  connector.completed = true;
               }
               return;
            } catch (Exception e) {
               e.printStackTrace();
               if (!response.request.canRetry()) {
                  connector.completed = true;
                  return;
               }

               RequestThread.log.debug(response.request);
               break;
            }
         case 5:
         case 6:
         case 7:
         case 8:
            // A foreground connector gets the shared error screen, created only once and pointed
            // at this connector, and the canvas state is set to -1; a background connector only
            // has the canvas close its current request.
            if (!connector.background) {
               if (MainCanvas.netErrorScreen == null) {
                  MainCanvas.netErrorScreen = new NetErrorScreen(MainCanvas.instance);
               }

               MainCanvas.netErrorScreen.worker = connector;
               MainCanvas.netErrorShown = true;
               MainCanvas.currentState = -1;
            } else {
               MainCanvas.instance.closeCurrentRequest();
            }
            break;
         default:
            break;
         }

      } catch (Exception e) {
         log.error(e, e.toString());
      }
   }

   /**
    * Takes the oldest request; on any failure, such as an empty list, it logs and returns null.
    */
   private HttpRequest dequeue() {
      HttpRequest request = null;

      try {
         request = (HttpRequest)this.queue.get(0);
         this.queue.removeAt(0);
      } catch (Exception e) {
         log.error(e, e.toString());
         return null;
      }

      return request;
   }

   /**
    * Loops forever on the thread from the constructor, handling at most one request per pass and
    * then sleeping one second, so a full queue drains at about one request a second plus fetch
    * time.
    */
   public final synchronized void run() {
      while(true) {
         // When the queue is empty, a pass only sleeps.
         if (this.queue.count != 0) {
            try {
               HttpRequest request = this.dequeue();
               // The count rises before the attempt, so canRetry already counts the current try. A
               // request put back for response state 2 keeps the raised count.
               request.retryCount++;

               try {
                  RequestEnvelope response = openConnection(request);
                  HttpRequest originalRequest = response.request;
                  byte[] payload = response.payload;

                  switch(response.state) {
                  case 1:
                     switch(originalRequest.mode) {
                     case 1:
                        this.paySystem.handleResponse(originalRequest, payload);
                        break;
                     case 2:
                        handleResult(response);
                        // Only the first success after start-up or after setConnectType stores the
                        // type, and that may be the alternate type picked during retries: for
                        // example, type 1 fails, the retry as type 2 succeeds, and 2 is left in
                        // record 2.
                        if (pendingSend) {
                           connectType = originalRequest.requestType;
                           pendingSend = false;
                           RecordStorage rs = new RecordStorage("Net");
                           rs.setBoolean(1, pendingSend);
                           rs.setRecord(2, ByteCodec.byteToBytes(connectType));
                           rs.close();
                        }
                     }
                     break;
                  // Response state 2 puts the same request back at the end of the queue, with no
                  // retry limit checked here.
                  case 2:
                     this.enqueue(originalRequest);
                  }
               } catch (Exception e) {
                  // Mode 1 hands exhausted requests to the current pay handler. Mode 2 turns them
                  // into a made-up response state 6, which shows the network error screen.
                  switch(request.mode) {
                  case 1:
                     if (!request.canRetry()) {
                        this.paySystem.retry();
                     } else {
                        this.enqueue(request);
                     }
                     break;
                  case 2:
                     if (!request.canRetry()) {
                        handleResult(new RequestEnvelope(6, request));
                     } else {
                        // switch to the other connection type before retrying
                        if (pendingSend) {
                           // Turns 1 into 2 and any other value into 1, so the attempts alternate
                           // between the two types.
                           request.requestType = (byte)(request.requestType == 1 ? 2 : 1);
                        }

                        this.enqueue(request);
                     }
                  }
               }
            } catch (Exception e) {
               log.error(e, "run is error" + e.toString());
            } finally {
               // Runs after every pass that took a request, whether it succeeded or not, so a pay
               // handler is picked up soon after one is registered.
               this.paySystemBegin();
            }
         }

         try {
            Thread.sleep(1000L);
         } catch (InterruptedException e) {
            log.error(e, "Thread is error");
         }
      }
   }

   /**
    * Rejects null, then hands the request to HttpFetcher.connect; a failure is logged and rethrown
    * so that run's inner catch decides whether to retry.
    */
   private static RequestEnvelope openConnection(HttpRequest http) throws Exception {
      if (http == null) {
         throw new NullPointerException("HttpConnection() http is null");
      } else {
         try {
            RequestEnvelope response = HttpFetcher.connect(http);
            return response;
         } catch (Exception e) {
            log.error(e, "HttpConnection() is Error");
            throw e;
         }
      }
   }

   /**
    * Reads the one-byte record 2; a null record gives -1.
    */
   private static byte getConncetType(RecordStorage rs) {
      byte[] b = rs.getRecord(2);
      return b == null ? -1 : b[0];
   }

   /**
    * Decodes the device id from record 4 as UTF.
    */
   private static String getMID_Rms(RecordStorage rs) {
      byte[] b = rs.getRecord(4);
      return ByteCodec.decodeUtf(b);
   }

   /**
    * Picks a pay handler by walking PayStore from the index held in record 1. A record whose
    * paysystem is 0 or less is deleted, record 1 is moved past it and the walk recurses, and the
    * walk ends with null once the index reaches getNextRecordId. For example, index 3 with record
    * 3 holding (0, 0) deletes record 3, sets record 1 to 4 and tries again.
    */
   ResponseHandler getNextPaySystem2(RecordStorage rs) {
      ResponseHandler pay = null;

      int paysum;
      try {
         paysum = checkPayIndex(rs);
      } catch (IllegalArgumentException e) {
         return null;
      }

      try {
         byte[] pi = rs.getRecord(paysum);
         int[] payinfo = decodePayInfo(pi);
         int paystate = payinfo[0];
         int paysystem = payinfo[1];
         if (paysystem <= 0) {
            int rcount = rs.getRecordCount();
            // The range check keeps deleteRecord to ids that can exist; its failures are ignored
            // because the index moves on either way.
            if (paysum >= 1 && paysum <= rcount) {
               try {
                  rs.store.deleteRecord(paysum);
               } catch (RecordStoreNotOpenException e) {
               } catch (InvalidRecordIDException e) {
               } catch (RecordStoreException e) {
               }
            }
            rs.setInt(1, paysum + 1);
            return this.getNextPaySystem2(rs);
         }

         // With paystate 0 the loop stops at index 0; with any other paystate, pay ends up null
         // and the branch below takes index 0, so the result is the first registered handler or
         // null.
         for(int i = 0; i < this.paySystems.count; ++i) {
            pay = (ResponseHandler)this.paySystems.get(i);
            if (paystate == 0) {
               break;
            }

            pay = null;
         }

         if (pay == null) {
            log.debug("pay = null");
            if (this.paySystems.get(0) != null) {
               pay = (ResponseHandler)this.paySystems.get(0);
               // Writes the same two values back to the record at the current index; record 1 is
               // not advanced here.
               this.savePayIndex(rs, paysum, paystate, paysystem);
               return pay;
            }

            return null;
         }

         this.savePayIndex(rs, paysum, paystate, paysystem);
      } catch (Exception e) {
         log.error(e, "getNextPaySystem()" + " is Error" + e.toString());
         return null;
      }

      return pay;
   }

   /**
    * Reads the current index from record 1 and throws when it is not below getNextRecordId,
    * because no record with that id has been created yet; for example, with only records 1 and 2
    * the next id is 3, so index 3 throws.
    */
   private static int checkPayIndex(RecordStorage rs) throws IllegalArgumentException {
      int paysum = 0;
      paysum = rs.readInt(1);
      log.debug("Payindex = " + paysum);
      log.debug("getNextRecordID = " + rs.getNextRecordId());
      if (paysum >= rs.getNextRecordId()) {
         throw new IllegalArgumentException("PayStore is Over");
      } else {
         return paysum;
      }
   }

   /**
    * Skips the write when encoding returned null.
    */
   private void savePayIndex(RecordStorage rs, int index, int paystate, int paysystem) {
      byte[] a = encodePayInfo(paystate, paysystem);
      if (a != null) {
         rs.setRecord(index, a);
      }

   }

   /**
    * Packs the two values as big-endian ints into 8 bytes; for example, (0, 5) gives 00 00 00 00
    * 00 00 00 05. Returns null on error.
    */
   private static byte[] encodePayInfo(int paystate, int paysystem) {
      DataOutputStream dos = null;
      ByteArrayOutputStream buffer = null;
      byte[] a = null;

      try {
         buffer = new ByteArrayOutputStream();
         dos = new DataOutputStream(buffer);
         dos.writeInt(paystate);
         dos.writeInt(paysystem);
         dos.flush();
         a = buffer.toByteArray();
      } catch (Exception e) {
         log.error(e, "Rms_Add_PayQueue()" + " is Error" + e.toString());
         return null;
      } finally {
         try {
            dos.close();
            buffer.close();
         } catch (IOException e) {
            e.printStackTrace();
         }

      }

      return a;
   }

   /**
    * Reverses encodePayInfo. Fewer than 8 bytes raise an IOException and give a null result, and
    * getNextPaySystem2's use of that result then fails into its catch, which returns null.
    */
   private static int[] decodePayInfo(byte[] pi) {
      ByteArrayInputStream buffer = null;
      DataInputStream dis = null;
      int[] info = new int[2];

      try {
         buffer = new ByteArrayInputStream(pi);
         dis = new DataInputStream(buffer);
         info[0] = dis.readInt();
         info[1] = dis.readInt();
      } catch (IOException e) {
         log.error(e, e.toString());
         return null;
      } finally {
         try {
            dis.close();
            buffer.close();
         } catch (Exception e) {
            log.error(e, "getPayStoreInfo() is Error" + e.toString());
         }

      }

      return info;
   }

   /**
    * Reloads the pay handler from the stored index and starts it; rs.close in the finally runs
    * before startPaySystem.
    */
   public final void paySystemSuccess() {
      RecordStorage rs = null;

      try {
         rs = new RecordStorage("PayStore");
         int weight = rs.readInt(2);
         rs.setInt(2, weight + 0);
         this.paySystem = this.getNextPaySystem2(rs);
      } catch (Exception e) {
         log.error(e, "PaySystemSuccess () is Error" + e.toString());
      } finally {
         rs.close();
      }

      this.startPaySystem();
   }

   /**
    * Calls retry only on a handler that is not ready; a null handler is left alone.
    */
   void startPaySystem() {
      if (this.paySystem == null) {
         return;
      }

      try {
         if (!this.paySystem.ready) {
            this.paySystem.retry();
         }
      } catch (Exception e) {
         log.error(e, "PaySystemStart is Error");
      }

   }

   /**
    * Acts only when no handler is active and at least one is registered, and always closes the
    * store before starting the chosen handler.
    */
   private void paySystemBegin() {
      if (this.paySystem == null && this.paySystems.count != 0) {
         RecordStorage rs = new RecordStorage("PayStore");

         try {
            this.paySystem = this.getNextPaySystem2(rs);
         } catch (Exception e) {
            log.error(e, "PaySytemBegin() is Error");
         } finally {
            rs.close();
         }

         this.startPaySystem();
      }
   }
}
