/*
 * Queues gift animation models and hands them to gift views from one background coroutine. enqueue
 * adds to a bounded queue and starts the lazily created consumer. The consumer first looks for a
 * showing view with the same gift, then for any idle view, and retries every 100 ms. onDestroy,
 * tied to the owner's ON_DESTROY, stops the loop and empties the queue and the views; giftViews is
 * guarded by locking on the list itself.
 */
package com.calrovel.live.giftanim

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent

import com.galmeto.base.bean.GiftAnimationModel

import java.util.concurrent.ArrayBlockingQueue

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 礼物动画工厂
 */
class AnimationFactory(private val giftViews: MutableList<IGiftView>) : LifecycleObserver {

    /**
     * Holds at most 500 waiting models; enqueue uses offer, so a model that arrives while 500 are
     * waiting is dropped instead of blocking the caller.
     */
    private val queueCapacity = 500

    /**
     * 如果所有队列都不空闲，就塞等待队列，轮询，直到有空闲队列塞给它。
     */
    private val queue = ArrayBlockingQueue<GiftAnimationModel>(queueCapacity)

    /**
     * 轮询等待时间，100毫秒
     */
    private val delayMillis = 100L

    /**
     * 消费者
     */
    private val job = GlobalScope.launch(Dispatchers.Default, CoroutineStart.LAZY) {
        // The first enqueue starts this coroutine, so the queue normally holds that model here; if
        // the queue is already empty, the coroutine simply finishes.
        var model = queue.poll() ?: return@launch
        while (true) {

            // destroyed is checked every round so the loop exits after onDestroy; it is volatile,
            // so a write from another thread is seen here.
            if (destroyed) {
                return@launch
            }

            var added = false
            // Locks the same list that onDestroy clears, so views are not removed while they are
            // being iterated.
            synchronized(giftViews) {
                // 先找正在展示且与它匹配的位置
                for (view in giftViews) {
                    if (!view.isShowing()) {
                        continue
                    }
                    if (view.isSameGift(model)) {
                        view.showGift(model)
                        added = true
                        break
                    }
                }
                // Example: views [showing gift A, idle] with model B puts B in the idle view;
                // model A goes to the first view.
                if (!added) {
                    // 找到空位，塞进去
                    for (view in giftViews) {
                        if (view.isShowing()) {
                            if (view.isSameGift(model)) {
                                view.showGift(model)
                                added = true
                                break
                            }
                            continue
                        }
                        if (!view.isShowing()) {
                            view.showGift(model)
                            added = true
                            break
                        }
                    }
                }
            }
            // 延迟后再找空位
            delay(delayMillis)
            // 自旋转，消费接下来的model
            if (added) {
                // Polls with a cancellable delay until a model arrives.
                var next = queue.poll()
                // When added is false this block is skipped and the same model is tried again next
                // round; otherwise each empty poll waits another 100 ms.
                while (next == null) {
                    delay(delayMillis)
                    next = queue.poll()
                }
                model = next
            }
        }
    }

    @Volatile
    private var destroyed = false

    /**
     * 生产
     */
    fun enqueue(giftModel: GiftAnimationModel) {
        queue.offer(giftModel)
        // The first enqueue launches the consumer; while it runs, isActive is true and this is
        // skipped.
        if (!job.isActive) {
            job.start()
        }
    }

    /**
     * 数据清理
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Set before cancelling so the loop also stops at its next destroyed check.
        destroyed = true
        if (job.isActive) {
            job.cancel()
        }
        clearAll()
        synchronized(giftViews) { giftViews.clear() }
    }

    /**
     * Drops the pending models and resets every view without destroying the factory.
     */
    fun clearAll() {
        queue.clear()
        giftViews.forEach { it.reset() }
    }
}
