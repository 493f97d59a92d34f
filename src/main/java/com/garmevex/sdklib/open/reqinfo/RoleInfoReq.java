package com.garmevex.sdklib.open.reqinfo;

import java.io.Serializable;

/**
 * 游戏角色信息
 */
public class RoleInfoReq implements Serializable {
}
