/*
 * Builds a VideoQualityUrl from the entity: the entity's own four URL fields form the original
 * stream, and optional nested objects give the high, medium and low variants, all read by
 * parseVideoUrl.
 */
package com.taldelor.live.core.response;

import com.taldelor.live.core.model.VideoQualityUrl;
import com.taldelor.live.core.model.VideoUrl;

import org.json.JSONException;
import org.json.JSONObject;

public final class VideoUrlResponse extends BaseResponse {

    private VideoQualityUrl videoQualityUrl;

    public final VideoQualityUrl getVideoQualityUrl() {
        return videoQualityUrl;
    }

    /**
     * Each missing key gives an empty string rather than null.
     */
    private static VideoUrl parseVideoUrl(JSONObject obj) {
        VideoUrl url = new VideoUrl();
        url.setUploadUrl(obj.optString("uploadUrl"));
        url.setRtmpUrl(obj.optString("rtmpUrl"));
        url.setHttpUrl(obj.optString("httpUrl"));
        url.setFlvUrl(obj.optString("flvUrl"));
        return url;
    }

    @Override
    protected final void parseEntity(JSONObject obj) throws JSONException {
        if (200 == getStatus()) {
            videoQualityUrl = new VideoQualityUrl();
            videoQualityUrl.setOriginal(parseVideoUrl(obj));
            // Each variant is set only when its key exists; getJSONObject throws JSONException if
            // the key holds something other than an object, which fails the whole parse.
            if (obj.has("urlsHigh")) {
                videoQualityUrl.setHigh(parseVideoUrl(obj.getJSONObject("urlsHigh")));
            }
            if (obj.has("urlsMiddle")) {
                videoQualityUrl.setMedium(parseVideoUrl(obj.getJSONObject("urlsMiddle")));
            }
            if (obj.has("urlsLow")) {
                videoQualityUrl.setLow(parseVideoUrl(obj.getJSONObject("urlsLow")));
            }
            // cdnCount is 0 when the key is absent.
            videoQualityUrl.setCdnCount(obj.optInt("cdnCount"));
        }
    }

    @Override
    protected final void parseEntities() {
        throw new UnsupportedOperationException();
    }
}
