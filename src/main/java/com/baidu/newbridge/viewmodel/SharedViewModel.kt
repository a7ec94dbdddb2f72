/*
 * Holds the LiveData channels that screens sharing this ViewModel use to exchange visibility,
 * text, loading, task progress and a numeric progress value. Getters hand out the mutable objects
 * themselves, so any holder can post values. Visibility starts true, text starts empty and the
 * UnPeekLiveData flag starts true, while loading, task and progress start with no value.
 */
package com.baidu.newbridge.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.baidu.newbridge.modules.ugc.ai.model.TaskProgress
import com.baidu.newbridge.utils.livedata.ui.callback.UnPeekLiveData

class SharedViewModel : ViewModel() {
    private var visibleState: MutableLiveData<Boolean> = MutableLiveData(true)
    private var unPeekFlag: UnPeekLiveData<Boolean> = UnPeekLiveData(true)
    private var textData: MutableLiveData<String> = MutableLiveData("")
    private var loadingState: MutableLiveData<Boolean> = MutableLiveData()
    private val taskProgress = MutableLiveData<TaskProgress>()
    private val progressValue = MutableLiveData<Int>()

    fun getLoadingState(): MutableLiveData<Boolean> {
        return loadingState
    }

    fun getProgressValue(): MutableLiveData<Int> {
        return progressValue
    }

    fun getVisibleState(): MutableLiveData<Boolean> = visibleState

    fun getTextData(): MutableLiveData<String> = textData

    fun getTaskProgress(): MutableLiveData<TaskProgress> = taskProgress

    fun getUnPeekFlag(): UnPeekLiveData<Boolean> = unPeekFlag
}
