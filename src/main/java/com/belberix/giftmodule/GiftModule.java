/*
 * Receives script calls to show a gift animation, builds the view for the requested type and plays
 * gifts one at a time through a queue. jsmethod_showGift creates the view and hands it to enqueue.
 * enqueue starts it at once only if nothing else is queued. present inserts the view over the
 * whole window, starts its effect and registers an end listener that pops the finished gift and
 * presents the next one. The queue is shared by showGift, that listener and onClean, which empties
 * it.
 */
package com.belberix.giftmodule;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.belberix.giftmodule.effect.CarGiftView;
import com.belberix.giftmodule.effect.CastleGiftView;
import com.belberix.giftmodule.effect.GiftView;
import com.belberix.giftmodule.effect.PlaneScene;
import com.belberix.giftmodule.effect.ShipScene;

import java.util.LinkedList;

public class GiftModule extends UZModule {

    // The head of the queue is the gift currently on screen.
    private LinkedList<QueuedGift> pendingGifts = new LinkedList<>();

    public GiftModule(UZWebView webView) {
        super(webView);
    }

    /**
     * After the add, a size of 1 means the queue was empty and nothing is playing, so this gift
     * starts now. Otherwise it waits until the end listener of the gift ahead of it reaches it.
     */
    private void enqueue(QueuedGift gift) {
        pendingGifts.add(gift);
        if (pendingGifts.size() == 1) {
            present(pendingGifts.peek());
        }
    }

    /**
     * fixedOn and fixed pass straight through to insertViewToCurWindow. The view fills its
     * container through MATCH_PARENT on both axes.
     */
    private void present(QueuedGift queuedGift) {
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        insertViewToCurWindow(queuedGift.view, contentParams, queuedGift.fixedOn, queuedGift.fixed);
        queuedGift.view.playEffect();
        // The listener can be set after playEffect because GiftView reads it only in finish, which
        // runs when a fade-out animation ends.
        queuedGift.view.setOnAnimationEndListener(new GiftView.OnAnimationEndListener() {
            @Override
            public void onEnd(GiftView giftView) {
                // The size check keeps pop from throwing on an empty list, for example when
                // onClean cleared the queue while a gift was still fading out.
                if (pendingGifts.size() > 0) {
                    pendingGifts.pop();
                }
                if (pendingGifts.size() > 0) {
                    present(pendingGifts.peek());
                }
            }
        });
    }
    
    /**
     * Only "car", "castle", "plane" and "ship" build a view. Any other type is logged and nothing
     * is queued. The avatar option is resolved to a real path before it reaches the view.
     */
    public void jsmethod_showGift(final UZModuleContext context) {
        String type = context.optString("type");
        String comments = context.optString("text");
        String avatar = context.makeRealPath(context.optString("avatar"));

        GiftView view;
        switch (type) {
            case "car":
                view = new CarGiftView(context.getContext(), null, comments, avatar);
                break;
            case "castle":
                view = new CastleGiftView(context.getContext(), null, comments, avatar);
                break;
            case "plane":
                view = new PlaneScene(context.getContext(), null, comments, avatar);
                break;
            case "ship":
                view = new ShipScene(context.getContext(), null, comments, avatar);
                break;
            default:
                UZCoreUtil.loge("unsupported type: " + type);
                return;
        }
        // With queue false, the gift plays only when the queue is empty. Otherwise it is dropped.
        // For example, queue=false while one gift is playing gives size 1, so the new view is
        // discarded.
        boolean queue = context.optBoolean("queue", true);
        boolean clickable = context.optBoolean("clickable", false);
        String fixedOn = context.optString("fixedOn", null);
        boolean fixed = context.optBoolean("fixed", true);
        view.setClickable(clickable);
        if (queue || pendingGifts.size() == 0){
            enqueue(new QueuedGift(view, fixedOn, fixed));
        }
    }

    @Override
    protected void onClean() {
        super.onClean();
        // Gifts that are still waiting are dropped. The view already on screen is not stopped
        // here.
        pendingGifts.clear();
    }

    /**
     * Pairs a gift view with the placement arguments that present passes to insertViewToCurWindow.
     */
    private static class QueuedGift {
        private GiftView view;
        private String fixedOn;
        private boolean fixed;

        public QueuedGift(GiftView view, String fixedOn, boolean fixed) {
            this.view = view;
            this.fixedOn = fixedOn;
            this.fixed = fixed;
        }
    }
}
