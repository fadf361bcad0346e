package com.taldelor.live.core;

import android.content.Context;

import com.taldelor.live.core.model.RoomIdType;
import com.taldelor.live.core.utils.TaldelorLog;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Keeps one session per distinct room id, password, nickname and id type, and tracks the most
 * recently created one as active.
 */
public class GLCore {

    private static HashMap<String, GLRoomSession> sessions;

    private static GLRoomSession activeSession;

    /**
     * The parts are joined with a separator that no room id, password or nickname holds, so
     * different inputs build different keys. roomIdType must not be null here.
     */
    private static String buildSessionKey(String roomId, String pwd, String nickName, RoomIdType roomIdType) {
        return roomId + '\0' + pwd + '\0' + nickName + '\0' + roomIdType.ordinal();
    }

    /**
     * Fails until registerApp has created the sessions map. An existing session with the same key
     * is reused and made active.
     */
    public static GLRoomSession createSession(String roomId, String pwd, String nickName, RoomIdType roomIdType) {
        String sessionKey = buildSessionKey(roomId, pwd, nickName, roomIdType);
        GLRoomSession session = sessions.get(sessionKey);
        if (session == null) {
            session = new GLRoomSession(roomId, pwd, nickName, roomIdType);
            sessions.put(sessionKey, session);
        }
        activeSession = session;
        return session;
    }

    public static GLRoomSession currentSession() {
        return activeSession;
    }


    /**
     * The entry holding this very session is removed, even if its fields were changed after
     * creation.
     */
    public static void destroySession(GLRoomSession session) {
        if (session != null) {
            for (Iterator<GLRoomSession> it = sessions.values().iterator(); it.hasNext(); ) {
                if (it.next() == session) {
                    it.remove();
                }
            }
            session.destroy();
            if (session.equals(activeSession)) {
                activeSession = null;
            }
        }
    }


    /**
     * Starts the route lookup at once with no callback. The map is created last, so a session
     * created before this returns fails.
     */
    public static void registerApp(Context context, String appkey, String accessSecret, String companyId) {

        GLConfig.appkey = appkey;
        GLConfig.accessSecret = accessSecret;
        GLConfig.companyId = companyId;

        GLConfig.getRouteConfig(null);

        sessions = new HashMap<>();
    }


    public static void setDebugLogEnbaled(boolean enabled) {
        TaldelorLog.init(enabled);
    }
}
