/*
 * Loads an examination's result and prepares it for display. loadResult publishes loading first.
 * On success it splits every question into allQuestions and errorQuestions and numbers them. When
 * showErrorsOnly is set, it also swaps the bean's groups for ones holding only wrong questions,
 * then publishes success; a failure publishes error. showErrorsOnly is read inside those
 * callbacks, so it must be set before loadResult runs.
 */
package com.talretix.lexueexercises.examinationresult

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.talretix.lexuelibrary.base.ResponseResource
import com.talretix.lexueui.vo.exercise.ExaminationResultListBean
import com.talretix.lexueui.vo.exercise.QuestionsResultBean

class ExaminationResultViewModel: ViewModel(){
    private val resultLiveDataMutable = MutableLiveData<ResponseResource<ExaminationResultListBean>>()
    val resultLiveData: LiveData<ResponseResource<ExaminationResultListBean>>
        get() = resultLiveDataMutable

    private val resultRepository = ExaminationResultRepository()

    // 只筛选出含有错题的分组的数据
    private fun filterErrorGroups(bean: ExaminationResultListBean):
            ArrayList<ExaminationResultListBean.DataBean.ExaminationGroupsBean> {
        // Builds new group objects that carry only groupName and the wrong questions. The question
        // objects themselves are shared with the input bean. Null groups are skipped, and groups
        // with no wrong question are dropped.
        val list = ArrayList<ExaminationResultListBean.DataBean.ExaminationGroupsBean>()
        var rank = 0
        for (group in bean.data.examinationGroups) {
            if (group != null) {
                val errorGroup = ExaminationResultListBean.DataBean.ExaminationGroupsBean()
                errorGroup.groupName = group.groupName
                errorGroup.questions = ArrayList()
                for (question in group.questions) {
                    if (question.isError) {
                        errorGroup.questions.add(question)

                        if (showErrorsOnly) {
                            // This renumbers wrong questions from 1 in the same group and question
                            // order that splitQuestions used, so the ranks it already set stay the
                            // same.
                            question.rank = ++rank
                        }
                    }
                }
                if (!errorGroup.questions.isEmpty()) {
                    list.add(errorGroup)
                }
            }
        }
        return list
    }

    // 将题目分为所有题目和错误题目
    var allQuestions = ArrayList<QuestionsResultBean>()
        private set
    var errorQuestions = ArrayList<QuestionsResultBean>()
        private set

    private fun splitQuestions(bean: ExaminationResultListBean){
        val errorList = ArrayList<QuestionsResultBean>()
        val allList = ArrayList<QuestionsResultBean>()
        // 添加序号
        var rank = 0
        for (group in bean.data.examinationGroups) {
            if (group != null) {
                for (question in group.questions) {

                    allList.add(question)

                    if (question.isError) {
                        errorList.add(question)
                        if (showErrorsOnly) {
                            question.rank = ++rank
                        }
                    }
                    // With showErrorsOnly off, every question is numbered in order: three questions
                    // with the second wrong get ranks 1, 2, 3. With it on, only the wrong one is
                    // numbered, as 1.
                    if (!showErrorsOnly)
                        question.rank = ++rank
                }
            }
        }

        // Both lists are replaced by new ones rather than cleared, so a list fetched before this
        // call keeps its old contents.
        errorQuestions = errorList
        allQuestions = allList
    }

    fun loadResult(examinationId: Long) {
        resultRepository.fetchExaminationResult(examinationId)
                .doOnSubscribe{resultLiveDataMutable.value =  ResponseResource.loading()}
                .subscribe( {
                    // When the Result has no value, nothing is split, examinationResult becomes
                    // null and success is still published with null.
                    val bean = it.value?.apply {
                        splitQuestions(this)
                        // 只保留含有错题的分组
                        if (showErrorsOnly) {
                            // This runs after splitQuestions, so allQuestions still holds every
                            // question while observers get only the groups that contain wrong
                            // ones.
                            data.examinationGroups = filterErrorGroups(this)
                        }
                    }

                    examinationResult = bean
                    resultLiveDataMutable.value = ResponseResource.success(bean)
                },{
                    resultLiveDataMutable.value = ResponseResource.error(it)
                })
    }

    var examinationResult : ExaminationResultListBean? = null
    var showErrorsOnly = false
}
