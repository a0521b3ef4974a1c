/*
 * Abstract contract that FusionUtil implements: app init with a Context, activity init with an
 * options map, capability probes by method or class name, and sharing; ad calls sit only on
 * FusionUtil.
 */
package com.rallanex.xsdk.fusion;

import android.app.Activity;
import android.content.Context;

import com.rallanex.xsdk.api.info.XShareInfo;

import java.util.Map;

public abstract class FusionSupport {

   public abstract void fusionAssemblyRuleInit(Context pContext);

   public abstract  void  fusionInit( Activity pActivity,  Map<Object, Object> pMap);

   public abstract  boolean isSupportFunction(String pMethodName);

   public abstract   boolean isChannelSdk(String pClazzName);

   public abstract void fusionShareContent(Activity pActivity, XShareInfo pXShareInfo);
}
