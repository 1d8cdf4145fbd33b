/*
 * Holds state shared by the controllers that extend it: one lazily created HSM connection pool and
 * a copy-on-write list of started long-running tasks.
 */
package com.torbenia.boot.controller;

import com.torbenia.boot.comm.HsmOpsApiPool;
import com.torbenia.boot.pojo.LongTermTaskInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaseController {
    public static HsmOpsApiPool hsmOpsApiPool = null;
    static List<LongTermTaskInfo> taskList = new CopyOnWriteArrayList<>();
    public static void newHsmOpsApiPool(){
        if (BaseController.hsmOpsApiPool==null){
            BaseController.hsmOpsApiPool =new HsmOpsApiPool();
        }
    }

    /**
     * Replaces the list with an empty one, dropping every recorded task.
     */
    public static void newTaskList(){
        BaseController.taskList = new CopyOnWriteArrayList<>();
    }
}
