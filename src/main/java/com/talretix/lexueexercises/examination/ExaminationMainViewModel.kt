/*
 * Handles a whole examination: it loads the answer card, flattens it into a ranked question list
 * for the shared ExerciseKeeper, and later builds and posts the full submission. Both network
 * calls report loading, success and error through LiveData. Each keeper call here uses
 * courseUnitId -255L. The two group maps filled while loading are what commitAnswers uses to tag
 * every record with its examination group.
 */
package com.talretix.lexueexercises.examination

import android.annotation.SuppressLint
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import com.talretix.lexueexercises.audio.ExerciseKeeper
import com.talretix.lexueexercises.exercises.ExercisesViewModel
import com.talretix.lexuelibrary.base.BaseBean
import com.talretix.lexuelibrary.base.ResponseResource
import com.talretix.lexueui.vo.exercise.ExaminationQuestionListBean
import com.talretix.lexueui.vo.exercise.QuestionsBean

class ExaminationMainViewModel : ExercisesViewModel() {
    companion object {
    }

    // 存储考试试卷
    var examinationData: ExaminationQuestionListBean.DataBean? = null
    private val repository = ExaminationApi()
    private val questionListData = MutableLiveData<ResponseResource<ExaminationQuestionListBean>>()
    private val commitData = MutableLiveData<ResponseResource<BaseBean>>()
    val questionListLiveData: LiveData<ResponseResource<ExaminationQuestionListBean>>
        get() = questionListData
    val commitLiveData: LiveData<ResponseResource<BaseBean>>
        get() = commitData

    override fun prefetchAnswers(examinationId: Long, courseUnitId: Long) {
        // Do Nothing
    }

    /**
     * questionGroups maps each top-level question to its group. subQuestionGroupIds maps each
     * sub-question of a mix question to its group, kept in load order.
     */
    val questionGroups = HashMap<Long, Long>()
    val subQuestionGroupIds = LinkedHashMap<Long, Long>()
    override fun onCleared() {
        super.onCleared()
        ExerciseKeeper.recycle(examinationId, -255L)
    }

    @SuppressLint("CheckResult")
    fun loadQuestions(examinationId: Long) {
        repository.getAnswerCard(examinationId)
                .doOnSubscribe {
                    questionListData.value = ResponseResource.loading()
                }
                .subscribe({
                    this.examinationData = it.value?.data
                    // 把整个题目数据转化为一个列表
                    val res = ArrayList<QuestionsBean>()
                    val data = it.value?.data
                    if (data != null && data.examinationGroups != null) {
                        // Ranks run on across groups rather than restarting. For example, groups
                        // of 3 and 2 questions give ranks 1 to 5.
                        var i = 1
                        for (g in data.examinationGroups) {
                            // 把每个题目的groupId绑定到questionId上，用于后续的submit作答信息的时候，需要使用groupId
                            if (g.questions != null) {
                                g.questions.forEach { q ->
                                    questionGroups[q.questionId] = g.id

                                    if (q.questions != null && q.questions.isNotEmpty()) {
                                        q.questions.forEach { aq ->
                                            subQuestionGroupIds[aq.questionId] = g.id
                                        }
                                    }

                                    q.rank = i
                                    i++
                                    res.add(q)
                                }
                            }

                        }
                    }
                    val store = getAnswerStore(examinationId, -255L)
                    // Assigning questions resets the keeper's finished states from each question's
                    // own flag.
                    store.questions = res

                    // Success is posted only after the keeper and group maps are filled, so
                    // observers can read them.
                    questionListData.value = ResponseResource.success(it.value)
                }, {
                    questionListData.value = ResponseResource.error(it)
                })
    }

    fun getKeeper(examinationId: Long): ExerciseKeeper {
        return ExerciseKeeper.obtain(examinationId, -255L)
    }

    @SuppressLint("CheckResult")
    fun commitAnswers(examinationId: Long, elapsedSeconds: Long) {
        // Records are keyed by questionId, so a later put for the same id replaces the earlier
        // one. Blank entries go in first and are overwritten by answered ones, while the
        // LinkedHashMap keeps each id's first position.
        val submitRecords = LinkedHashMap<Long, HashMap<String, Any>>()
        val store = getAnswerStore(examinationId, -255L)
        // 一定要保证所有的题目都要提交， 哪怕没有做题
        store.questions.forEach {
            // Mix parent questions are not submitted themselves. Their sub-questions are added
            // from subQuestionGroupIds below.
            if (!it.isMixType) {
                val map = HashMap<String, Any>()
                map["questionId"] = it.questionId.toString()
                val g = questionGroups[it.questionId]
                if (g != null) {
                    map["examinationGroupId"] = g
                }
                submitRecords[it.questionId] = map
            }

        }
        // 所有的考试组合题的解析题目都作为单道题目提交进去
        subQuestionGroupIds.forEach { groupAnalysis ->
            val map = HashMap<String, Any>()
            map["questionId"] = groupAnalysis.key.toString()
            val group = groupAnalysis.value
            map["examinationGroupId"] = group
            submitRecords[groupAnalysis.key] = map
        }
        // 提交所有的单道题目
        store.answers.forEach {
            val map = HashMap<String, Any>()
            map["questionId"] = it.value.questionId.toString()
            val g = questionGroups[it.value.questionId]
            if (g != null) {
                map["examinationGroupId"] = g
            }
            it.value.extras?.let { extras ->
                map.putAll(extras)
            }
            submitRecords[it.value.questionId] = map
        }
        store.groupAnswers.values.forEach {
            it.forEach { sub ->
                val map = HashMap<String, Any>()
                map["questionId"] = sub.value.questionId.toString()
                // Sub-question answers take their group id from subQuestionGroupIds, not from
                // questionGroups.
                val g = subQuestionGroupIds[sub.value.questionId]
                if (g != null) {
                    map["examinationGroupId"] = g
                }
                sub.value.extras?.let { extras ->
                    map.putAll(extras)
                }
                submitRecords[sub.value.questionId] = map
            }
        }


        // Only the map's values are sent, in first-insertion order.
        repository.submitExamination(examinationId, elapsedSeconds, submitRecords.values.toList())
                .doOnSubscribe {
                    commitData.value = ResponseResource.loading()
                }
                ?.subscribe({
                    commitData.value = ResponseResource.success(it.value)
                }, {
                    commitData.value = ResponseResource.error(it)
                })
    }
}
