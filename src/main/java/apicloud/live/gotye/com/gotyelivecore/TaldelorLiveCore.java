package apicloud.live.gotye.com.gotyelivecore;

import com.taldelor.live.core.GLCore;
import com.taldelor.live.core.GLRoomSession;
import com.taldelor.live.core.model.RoomIdType;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;

/**
 * 封装直播核心SDK：注册应用，并为其他模块提供房间session
 */
public class TaldelorLiveCore extends UZModule {

    public TaldelorLiveCore(UZWebView webView) {
        super(webView);
    }

    /**
     * 注册应用
     * @param moduleContext {
     *  appkey: String
     *  accessSecret: String
     *  companyId: String
     * }
     */
    public void jsmethod_registerApp(UZModuleContext moduleContext) {
        // Missing keys read as empty strings; success is reported right after, with no check of
        // the values.
        GLCore.registerApp(moduleContext.getContext(), moduleContext.optString("appkey"),
                moduleContext.optString("accessSecret"), moduleContext.optString("companyId"));
        moduleContext.success(null, true);
    }

    /**
     * The session for the object's roomId, password, nickName and roomIdType ("THIRD" for a
     * third-party room; anything else is the default type).
     */
    public static GLRoomSession findSession(JSONObject session) {
        // The match ignores case, so "third" also gives THIRD; a missing type gives TALDELOR.
        RoomIdType type = "THIRD".equalsIgnoreCase(session.optString("roomIdType")) ? RoomIdType.THIRD : RoomIdType.TALDELOR;
        // Missing roomId, password or nickName read as empty strings.
        return GLCore.createSession(session.optString("roomId"), session.optString("password"),
                session.optString("nickName"), type);
    }
}
