/*
 * Queues outgoing Task objects, sends them to the server through WSConnection, and resends any
 * that get no reply in time. send() adds a task to the ready list and starts a Timer if none is
 * running. On each tick the timer ages and resends running tasks, then moves ready tasks into the
 * running list, and cancels itself once both lists are empty. done() drops a running task by
 * requestid. send(), done() and the timer body all synchronize on the Net instance, so list
 * changes happen one at a time.
 */
package com.lantelor.bbcall.wsocket;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Net {
    private Context mContext = null;
    private WSConnection mWSConnection = null;
    private List<Task> qReady =  new ArrayList<Task>();   //  准备好的队列
    public List<Task> qRunning = new ArrayList<Task>();   //  已发送、等待服务器应答的队列

    private Timer timer = null;
    /**
     * These are the units of a task's count: each tick adds PERIOD, so with these values
     * SEND_DISTANCE is reached after 50 ticks.
     */
    private int PERIOD = 100;   //  定时器的执行间隔时间
    private int MAX_TRY_TIMES = 3;  //  最大尝试次数
    private int SEND_DISTANCE = 5000;   //  重发间隔时间

    public Net(Context context, WSConnection wsConnection) {
        mContext = context;
        mWSConnection = wsConnection;
    }

    /**
     * 添加至准备队列
     * @param task
     */
    public synchronized void send(Task task) {
        qReady.add(task);   //  添加到准备队列
        startTimer();
    }

    /**
     * 上报任务已经完成
     * @param requestid
     */
    public synchronized void done(String requestid, boolean suc){
        // Removes only the first task whose requestid matches; an unknown id leaves the list
        // unchanged.
        for(int i = 0; i < qRunning.size(); i++) {
            Task task = qRunning.get(i);
            if (task.getRequestid().equals(requestid)) {
                qRunning.remove(task);
                break;
            }
        }
    }

    /**
     * 开始发送
     */
    private void do_send() {
        timer.scheduleAtFixedRate(new TimerTask() {//创建了一个定时器其中安排了一个定时任务，这个任务是由TimerTask来完成的

            @Override
            public void run() {
                synchronized (Net.this) {
                checkRunningTaskOrSendAgain();  //  检查等待应答的任务队列（处理超时次数和超时未完成）
                beginSendTaskToServer();  //  开始发送准备的任务到服务器
                //  都为空
                if(qReady.isEmpty() && qRunning.isEmpty()) {
                    stopTimer();    //  停止计时器
                }
                }
            }
        }, 100, PERIOD);
    }

    /**
     * 检查等待应答的任务队列（处理超时次数和超时未完成）
     */
    private void checkRunningTaskOrSendAgain() {
        for(int i = 0; i < qRunning.size(); i++) {
            Task task = qRunning.get(i);
            if (task == null) continue;
            // Worked case: the first send sets try 1 and count 0, and 50 ticks later count reaches
            // 5000, so the task is resent as try 2 and then as try 3. The next 5000 ms pass it to
            // handlerTimeOut, so a silent server sees three sends and a timeout after about 15 s.
            task.setCount(task.getCount() + PERIOD);
            if (task.getTry_times() >= MAX_TRY_TIMES && task.getCount() >= SEND_DISTANCE) {	//  超过最大的尝试次数
                mWSConnection.handlerTimeOut(task);
                qRunning.remove(task);  //  从等待应答的队列中删除
                // Steps back so the element shifted into slot i by the removal is not skipped.
                i--;
                continue;
            }
            if (task.getCount() >= SEND_DISTANCE ) {	//  超过5000ms未被服务器应答，重发
                sendTaskWebSocket(task);
                task.setCount(0);
                task.setTry_times(task.getTry_times() + 1);
            }
        }
    }

    /**
     * 开始发送准备的任务到服务器
     */
    private void beginSendTaskToServer() {
        // A task with a null or empty requestid leaves the ready list unsent, because done() could
        // never match a reply to it.
        while(!qReady.isEmpty()) {
            Task task = qReady.get(0);
            if(task.getRequestid() != null && !task.getRequestid().equals("")) {
                sendTaskWebSocket(task);
                task.setTry_times(1);
                task.setCount(0);
                qRunning.add(task);
            }
            qReady.remove(task);
        }
    }

    /**
     * 发送任务到服务器
     * @param task
     */
    private void sendTaskWebSocket(Task task) {
        mWSConnection.sendMSGTOServer(task);
    }


    /**
     * 开始定时器
     */
    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
            // Runs only while no timer exists; stopTimer() sets the field to null, so the first
            // send() after an idle period builds a fresh Timer.
            do_send();
        }
    }

    /**
     * 停止定时器
     */
    private void stopTimer(){
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
