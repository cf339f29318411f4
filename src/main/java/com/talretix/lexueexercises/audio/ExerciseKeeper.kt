/*
 * Keeps one exercise set's progress in memory, shared by every caller that asks for the same
 * examinationId and courseUnitId pair until recycle drops it. Setting questions seeds finishedMap
 * from each question's own flag. setAnswer and setGroupAnswer then update single entries, and each
 * change reruns checkAllFinished, whose result reaches the listener through the finished setter. A
 * push and pop stack tracks nested loading calls.
 */
package com.talretix.lexueexercises.audio

import com.talretix.lexueexercises.bean.ExerciseRecord
import com.talretix.lexuelibrary.utils.LogUtils
import com.talretix.lexueui.vo.exercise.AnalysisQuestionsBean
import com.talretix.lexueui.vo.exercise.QuestionsBean
import java.util.Stack

/**
 * Holds one exercise set's state per (examinationId, courseUnitId): answers, finished flags, group answers and
 * pending commits. Instances live in a static map until recycle() removes them.
 */
class ExerciseKeeper {
    companion object KeeperManager {
        private val keepers = HashMap<String, ExerciseKeeper>()

        // 用来获取Exercises的实体
        fun obtain(examinationId: Long, courseUnitId: Long): ExerciseKeeper {
            LogUtils.debug("Obtain keeper for id ${examinationId}_$courseUnitId")
            val idStr = buildKey(examinationId, courseUnitId)
            var keeper = keepers[idStr]
            if (keeper == null) {
                keeper = ExerciseKeeper()
                keepers[idStr] = keeper
            }
            return keeper
        }

        fun recycle(examinationId: Long, courseUnitId: Long) {
            LogUtils.verbose("The exercise keeper@$examinationId-$courseUnitId has been recycled")
            keepers.remove(buildKey(examinationId, courseUnitId))
        }

        private fun buildKey(examinationId: Long, courseUnitId: Long) = "$examinationId-$courseUnitId"
    }

    private var listener: KeeperListener? = null

    fun setListener(listener: KeeperListener) {
        this.listener = listener
    }

    interface KeeperListener {
        fun onFinishedChanged(finished: Boolean)
    }

    /**
     * The setter calls the listener on every assignment, even when the value is unchanged, so each
     * setAnswer call fires onFinishedChanged.
     */
    var finished: Boolean = false
        set(value) {
            field = value
            listener?.onFinishedChanged(value)
        }

    var finishedMap = HashMap<Long, Boolean>()
        private set

    val answers = HashMap<Long, ExerciseRecord>()

    /**
     * Replacing the list clears finishedMap, so finished states stored earlier for ids missing
     * from the new list are dropped.
     */
    var questions: List<QuestionsBean> = ArrayList()
        set(value) {
            field = value
            finishedMap.clear()
            value.forEach { finishedMap[it.questionId] = it.isFinish() }
            checkAllFinished()
        }

    val groupAnswers = HashMap<Long, MutableMap<Long, ExerciseRecord>>()

    var groupAnalysis: MutableMap<Long, List<AnalysisQuestionsBean>> = mutableMapOf()
        private set

    // 这里存储的pendingReqeust是指那些提出了commit request但是没有收到response的answer
    val pendingAnswers: HashMap<Long, ExerciseRecord?> = HashMap()


    private fun checkAllFinished() {
        // all() on an empty map is true, so a keeper with no questions and no answers reports
        // finished.
        finished = finishedMap.values.all { it }
    }

    fun setGroupAnswer(groupId: Long, subQuestionId: Long, answer: ExerciseRecord) {
        val answers = groupAnswers.getOrPut(groupId) { HashMap() }
        answers[subQuestionId] = answer

        val analysis = groupAnalysis[groupId]
        // A group counts as finished only if every analysed sub-question is done. A stored
        // answer's own flag decides first, and otherwise the question's isFinish() decides. With
        // no analysis stored for the group, checkFinished returns true.
        if (!checkFinished(answers, analysis)) {
            // 结束了一个组合题的部分小题，把这组组合题的状态标记为未完成， 防止
            // 以前和这一组题目相同的id的组合题提前被标记为已完成
            finishedMap[groupId] = false
            checkAllFinished()
            return
        }

        // 全部做完了
        finishedMap[groupId] = true
        checkAllFinished()
    }

    private fun checkFinished(answers: MutableMap<Long, ExerciseRecord>?, analysis: List<AnalysisQuestionsBean>?): Boolean {
        analysis?.forEach {
            val answer = answers?.get(it.id)
            if (answer != null && !answer.finished) {
                return false
            }
            if (answer == null && !it.isFinish()) {
                return false
            }
        }

        return true
    }

    // 注意使用顺序，如果要存储Answer，一定要在设置该Finsihed之前存储到数组中
    // 因为设置Finished会刷新View, 刷新view会立即重新读取answer
    fun setAnswer(id: Long, answer: ExerciseRecord) {
        answers[id] = answer
        finishedMap[id] = answer.finished
        checkAllFinished()
    }

    // 等待提交，但是还没有提交
    fun setPendingAnswer(id: Long, answer: ExerciseRecord?) {
        pendingAnswers[id] = answer
    }

    fun isComplete(): Boolean = finished

    // 获取未完成的数量
    fun countUnfinished(): Int {
        // finishedMap can hold group or answer ids that are not in questions, so the difference
        // can fall below zero and is clamped. For example, 3 questions with 4 true entries gives
        // 0.
        val count = questions.size - finishedMap.entries.count { it.value }

        return if (count < 0) 0 else count
    }

    fun getFinishedStates(): BooleanArray {
        return questions
                .map {
                    // The order of preference is the recorded state, then the stored answer's
                    // flag, then the question's own flag.
                    finishedMap[it.questionId] ?:
                            answers[it.questionId]?.finished ?:
                                    it.isFinish() }
                .toBooleanArray()
    }


    private val loadingStack: Stack<Boolean> = Stack()

    /**
     * Each beginLoading needs a matching endLoading, because isNotLoading is true only after every
     * push has been popped.
     */
    fun beginLoading() {
        try {
            loadingStack.push(true)
        }catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    fun endLoading() {
        try {
            if (!loadingStack.isEmpty()) {
                loadingStack.pop()
            }
        }catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    fun isNotLoading(): Boolean {
        return loadingStack.isEmpty()
    }
}
