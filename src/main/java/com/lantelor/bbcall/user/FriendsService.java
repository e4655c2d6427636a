package com.lantelor.bbcall.user;

import android.content.Context;

import com.lantelor.bbcall.Constant;
import com.lantelor.bbcall.db.bean.Friend;
import com.lantelor.bbcall.db.dao.FriendDao;
import com.lantelor.bbcall.http.OkHttpUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从服务端获取朋友列表，存入本地friends表
 *
 * 请求：POST {getBaseUrl_18080()}itf/user/friends.php，表单 uid=<登陆用户id>&ssid=<登陆返回的ssid>
 * 应答：{"errno":0,"friends":[{"fid":"12","nickname":"张三","flag":0,"remark":"","birthday":"",
 *        "faccount":"13800000000"}, ...]}
 *   fid      朋友的uid（字符串或数字）
 *   flag     0 朋友；3 待处理的添加请求；10/11/12 拒收闹钟等设置（见WSConnection、SelectFriendActivity）
 *   remark、birthday、faccount 可省略（存为""），errno 非0为失败，本地列表不变
 */
public class FriendsService {

    public static final int RESULT_SUC = 1;
    public static final int RESULT_NOT_LOGIN = 0;
    public static final int RESULT_FAILURE = -1;   //  errno非0
    public static final int RESULT_IOEXCEPTION = -1000;
    public static final int RESULT_JSONEXCEPTION = -1001;

    private Context mContext;

    public FriendsService(Context context) {
        this.mContext = context;
    }

    /**
     * 请求朋友列表并替换本地当前用户的朋友
     * @return RESULT_*
     */
    public int requestFriends() {
        UserLoginInfoSPUtil userInfo = new UserLoginInfoSPUtil(mContext);
        int uid = userInfo.getUid();
        if (uid == 0) {
            return RESULT_NOT_LOGIN;
        }
        Map<String, String> rawParams = new HashMap<String, String>();
        rawParams.put("uid", String.valueOf(uid));
        rawParams.put("ssid", userInfo.getSSID());
        // 请求与写入在同一把锁内：同时的请求依次取、依次写，较旧的列表不会覆盖较新的，也不会重复
        synchronized (FriendsService.class) {
            try {
                String response = OkHttpUtil.post(Constant.getBaseUrl_18080() + "itf/user/friends.php", rawParams);
                JSONObject json = new JSONObject(response);
                if (json.getInt("errno") != 0) {
                    return RESULT_FAILURE;
                }
                JSONArray array = json.getJSONArray("friends");
                List<Friend> list = new ArrayList<Friend>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    Friend f = new Friend();
                    f.setFid(obj.getString("fid"));
                    f.setUid(String.valueOf(uid));
                    f.setNickname(obj.optString("nickname"));
                    f.setFlag(obj.optInt("flag"));
                    f.setRemark(obj.optString("remark"));
                    f.setBirthday(obj.optString("birthday"));
                    f.setFaccount(obj.optString("faccount"));
                    list.add(f);
                }
                FriendDao friendDao = FriendDao.getInstance(mContext);
                // FriendDao的同一把锁：读朋友列表的一方看不到删除之后、插入之前的空列表
                synchronized ("dblock") {
                    friendDao.delete("uid=?", new String[]{String.valueOf(uid)});
                    friendDao.insert(list);
                }
                return RESULT_SUC;
            } catch (IOException e) {
                e.printStackTrace();
                return RESULT_IOEXCEPTION;
            } catch (JSONException e) {
                e.printStackTrace();
                return RESULT_JSONEXCEPTION;
            }
        }
    }

    /**
     * 当前用户的朋友id（用于下载朋友头像）
     */
    public Integer[] getDownloadFids() {
        int uid = new UserLoginInfoSPUtil(mContext).getUid();
        List<Friend> friends = FriendDao.getInstance(mContext).getFriends("uid=?", new String[]{String.valueOf(uid)}, null);
        List<Integer> fids = new ArrayList<Integer>();
        for (Friend f : friends) {
            fids.add(Integer.valueOf(f.getFid().trim()));
        }
        return fids.toArray(new Integer[fids.size()]);
    }
}
