/*
 * Interceptor step that turns the OKHttpConfig held as its data into an OkHttp call, then moves
 * the chain on when the call answers. execute picks upload, download, SSE or normal by the task's
 * request type and the isSse flag. Each path builds the URL with buildUrl, adds headers with
 * addHeaders, notifies the request listener, stores the call on the task and enqueues it. Results,
 * errors and SSE chunks are written onto the same OKHttpConfig, and mainHandler moves that work to
 * the main thread. Normal requests share OkHttpManager's request cache and grouped map, both keyed
 * by URL plus tag.
 */
package com.baidu.newbridge

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.baidu.crm.okhttp.OkHttpManager
import com.baidu.crm.utils.log.LogUtil
import com.baidu.newbridge.utils.net.DownParams
import com.baidu.newbridge.utils.net.UpLoadParams
import com.google.gson.annotations.SerializedName
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.sse.EventSource
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.util.ArrayList
import java.util.TreeMap

/**
 * OkHttp请求分发器。
 *
 * 职责：根据 [OKHttpConfig] 中的任务信息与 [RequestConfig] 请求配置，
 * 构建对应的 OkHttp Request，并完成：
 * - 普通 POST/GET 请求（可按配置延迟回调）
 * - 上传请求
 * - 下载请求
 * - SSE 事件流
 *
 * 结果会通过主线程回调更新 [OKHttpConfig]，最终交由拦截器链继续执行其他拦截器。
 */
class OkHttpRequest : BaseInterceptor() {
    // 使用主线程 Handler 执行回调与延迟逻辑
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * 构建 POST 请求体。
     *
     * @param isJson 是否使用 JSON 格式（false 时使用表单格式）
     * @param object 请求体对象（会被序列化为 JSON 或表单）
     * @param config 请求配置（用于记录请求 JSON 字符串）
     * @param requestConfig 请求配置（包含签名开关等）
     * @return RequestBody 请求体
     */
    private fun buildRequestBody(
        isJson: Boolean,
        `object`: Any?,
        config: OKHttpConfig,
        requestConfig: RequestConfig
    ): RequestBody {
        // 根据 encodeSigned 决定序列化方式：签名 或 普通 JSON
        val requestJson: String = if (requestConfig.encodeSigned) {
            encodeSignedJson(`object`)
        } else {
            JsonConverter.toJson(`object`)
        }
        // The serialized text is stored on the config before either body type is built, so it is
        // kept even when the form branch re-parses it into fields.
        config.requestJson = requestJson

        if (isJson) {
            // JSON 格式：直接使用序列化后的 JSON 字符串
            return requestJson.toRequestBody("application/json;charset=utf-8".toMediaTypeOrNull())
        } else {
            // 表单格式：解析 JSON 为 Map，逐项写入 FormBody
            val formBuilder = FormBody.Builder()
            // The form path turns the JSON back into a map, so signed output, including its added
            // sign entry, becomes form fields; for {"a":"x","b":null} only a=x is written because
            // null values are skipped below.
            val params: MutableMap<*, *>? = JsonConverter.fromJson(
                requestJson,
                MutableMap::class.java
            )
            if (!CollectionUtil.isMapEmpty(params)) {
                for (entry in params!!.entries) {
                    if (entry.value == null) {
                        continue
                    }
                    // Keys and values are both written through toString(), so nested objects end
                    // up as their string form rather than as separate fields.
                    formBuilder.add(entry.key.toString(), entry.value.toString())
                }
            }
            return formBuilder.build()
        }
    }

    /**
     * 添加请求头。
     *
     * @param requestConfig 请求配置（包含请求头与超时时间）
     * @param builder 请求构建器
     */
    private fun addHeaders(requestConfig: RequestConfig, builder: Request.Builder) {
        // addHeader appends rather than replaces, so a name already on the builder gets a second
        // value instead of being overwritten.
        if (!CollectionUtil.isMapEmpty(requestConfig.getHeaders())) {
            val headers: Map<String, String> = requestConfig.getHeaders()
            for (entry in headers.entries) {
                builder.addHeader(entry.key, entry.value)
            }
        }
        // 超时时间（毫秒）通过请求头传递，0 表示不设置
        if (requestConfig.getTimeout() > 0L) {
            // The timeout travels as a plain request header and not as a client setting; zero or
            // negative values add no header at all.
            builder.addHeader("okHttpTimeOut", requestConfig.getTimeout().toString())
        }
    }

    /**
     * 生成带签名的 JSON 请求体。
     */
    private fun encodeSignedJson(`object`: Any?): String {
        // A null object skips field reflection and signing and goes straight to JsonUtils.toJson
        // at the end.
        if (`object` != null) {
            val text = StringBuilder()
            // 使用 TreeMap 保证 key 有序（签名需要一致排序）
            val map: MutableMap<String?, Any?> = TreeMap()
            // declaredFields covers only the object's own class, so fields inherited from a
            // superclass are neither signed nor sent.
            val declaredFields: Array<Field> = `object`.javaClass.declaredFields
            for (field in declaredFields) {
                field.isAccessible = true
                var fieldValue: Any? = null
                try {
                    // The value is read before the transient check. If the read throws
                    // IllegalAccessException, the value stays null and the null check below skips
                    // the field.
                    fieldValue = field[`object`]
                    // 跳过 transient 字段
                    if (Modifier.isTransient(field.modifiers)) {
                        continue
                    }
                } catch (e: IllegalAccessException) {
                    e.printStackTrace()
                }
                // Null values and values whose text is empty are dropped from both the signed text
                // and the returned JSON.
                if (fieldValue == null || TextUtils.isEmpty(fieldValue.toString())) {
                    continue
                }
                // 获取序列化名称，优先使用 @SerializedName
                val serializedName = field.getAnnotation(
                    SerializedName::class.java
                )
                val fieldName: String = serializedName?.value ?: field.name
                // Names starting with "$", whether from the annotation or the field, are left out
                // of both the signature and the output.
                if (fieldName.startsWith("$")) {
                    continue
                }
                map[fieldName] = fieldValue
            }
            // 按 key 排序拼接字符串用于签名
            for (entry in map.entries) {
                // TreeMap iterates keys in ascending string order, so fields b=2 and a=1 produce
                // the text "a=1b=2" before the fixed suffix is appended.
                text.append(entry.key)
                text.append("=")
                map[entry.key] = entry.value
                if (entry.value != null) {
                    text.append(entry.value)
                }
            }
            text.append("YOUR_SIGN_SALT")
            // The sign entry is added after the text is built, so the signature never covers
            // itself, and it is serialized together with the other fields.
            map["sign"] = Md5Util.md5(text.toString())
            return JsonUtils.toJson(map)
        }
        return JsonUtils.toJson(`object`)
    }

    /**
     * 构建 URL：[OKHttpConfig]、[AiTask]。
     *
     * 会把最终 URL 写入 [AiTask.url]。
     *
     * @param okHttpConfig 执行任务
     * @param httpRequest 请求任务（用于获取 urlModel）
     * @return 完整的请求 URL
     */
    fun buildUrl(okHttpConfig: OKHttpConfig, httpRequest: AiTask): String {
        val requestConfig = okHttpConfig.requestConfig
        // With useLocalUrl the path is appended to the fixed base URL; otherwise the urlModel's
        // own host is used. Every executor except the SSE-URL mode goes through this method.
        val targetUrl: String = if (requestConfig.useLocalUrl) {
            // 固定前缀 + 路径
            UrlConstants.BASE_URL + httpRequest.protocolModel?.urlModel?.path
        } else {
            // 域名 + 路径
            httpRequest.protocolModel?.urlModel?.host + httpRequest.protocolModel?.urlModel?.path
        }
        // Writing the URL back onto the task is a side effect each caller relies on, since all
        // paths call this before building their request.
        httpRequest.url = targetUrl
        return targetUrl
    }

    /**
     * @return 当前线程是否为主线程。
     */
    val isMainThread: Boolean
        get() = Looper.getMainLooper().thread === Thread.currentThread()

    /**
     * 执行普通请求（POST/GET）。
     *
     * @param config 执行上下文
     * @param task 请求任务
     */
    private fun executeNormal(config: OKHttpConfig, task: AiTask) {
        val targetUrl = buildUrl(config, task)
        val requestConfig = config.requestConfig
        val protocolModel = task.protocolModel
        // The start time is taken before the request is built, so delayFinish measures the whole
        // round trip against delayMillis.
        val requestStartAt = System.currentTimeMillis()

        // 构建请求
        val request = buildRequest(config, task, targetUrl)
        // The listener sees the fully built request, headers and body included, before any Call
        // exists or is enqueued.
        if (task.requestListener != null) {
            task.requestListener!!.onRequest(
                protocolModel?.priority,
                request
            )
        }

        // 创建 Call
        val client = config.okHttpClient
        val newCall = client?.newCall(request)
        // Storing the call on the task is what lets execute's cancellable check and other holders
        // of the task see or cancel it.
        config.task.call = newCall

        // The key is the URL with the tag appended, e.g. URL ".../list" and tag "t1" give
        // ".../listt1"; requests that differ only in body share a key.
        val cacheKey = targetUrl + config.tag
        config.cacheKey = cacheKey
        // 检查缓存中是否存在相同的请求
        val cacheManager = OkHttpManager
        // Three outcomes: reuse a cached entry, skip the network for a grouped duplicate, or
        // enqueue a fresh call.
        if (cacheManager.getRequestCache().containsKey(cacheKey)) {
            // 从缓存中获取已存在的请求
            val cachedConfig: OKHttpConfig? = cacheManager.getRequestCache().remove(cacheKey)
            // A finished cached entry hands over its payload and result, and the download
            // interceptor is taken out of this chain. No network call is made on this branch.
            if (cachedConfig != null && cachedConfig.isCached) {
                // 如果缓存的请求已完成（有缓存结果），直接复用
                config.payload = cachedConfig.payload
                config.result = cachedConfig.result
                removeDownloadInterceptor(config)
                LogUtil.d(
                    "OkHttpRequest",
                    "替换结果: "
                )
            } else {
                // 缓存的请求尚未完成，沿用其任务，并设置当前的进度监听器和客户端
                if (cachedConfig != null && cachedConfig.task != null) {
                    // An unfinished cached request keeps running on its own task. That task is
                    // given this request's progress listener and long client, and config.task then
                    // points at it.
                    cachedConfig.task.setProgressListener(config.task.progressListener)
                }
                if (cachedConfig != null && cachedConfig.task != null) {
                    cachedConfig.task.setClient(config.task.getLongClient())
                }
                config.task = cachedConfig?.task
                LogUtil.d(
                    "OkHttpRequest",
                    "替换请求: "
                )
            }
        } else if (cacheManager.getGroupedRequests().containsKey(cacheKey) && requestConfig.isGrouped) {
            // 如果是类似请求且允许分组，不执行网络请求
        } else {
            // 如果启用缓存，将请求保存到缓存中（在发出之前，回答先到时也能把它移出）
            if (requestConfig.shouldCache()) {
                // The config is cached only when shouldCache() says so; otherwise a later request
                // with the same key always goes to the network.
                cacheManager.getRequestCache()[cacheKey] = config
            }
            // 发起异步请求
            newCall?.enqueue(object : Callback {
                // OkHttp calls this off the main thread; handleFailure routes through reportError,
                // which posts its field updates through mainHandler.
                override fun onFailure(call: Call, e: IOException) {
                    // 请求失败，处理错误
                    handleFailureStatic(this@OkHttpRequest, e, config)
                }

                override fun onResponse(call: Call, response: Response) {
                    val code = response.code
                    // Only exactly 200 counts as success. A 204 or 301 is reported with that code
                    // as both status code and error code, plus the shared network error message.
                    if (code != 200) {
                        // 响应码非 200，作为错误处理
                        reportErrorStatic(
                            this@OkHttpRequest,
                            code,
                            code,
                            OkHttpManager.getNetworkErrorMessage(),
                            config
                        )
                    } else {
                        // 响应成功，读取响应体
                        val body = response.body
                        // string() reads the whole body into memory and can be called only once
                        // per response.
                        val result = body?.string()
                        // The result is set on the callback thread before delayFinish schedules
                        // next(), so the next interceptor already sees it.
                        config.result = result

                        // 根据请求耗时决定是否延迟回调
                        delayFinishStatic(
                            this@OkHttpRequest,
                            requestConfig,
                            requestStartAt
                        )
                    }
                    // The response is closed on both branches, after the body has been read or the
                    // error reported.
                    response.close()
                }
            })
        }

        // 如果启用分组，将请求保存到分组中
        if (requestConfig.isGrouped) {
            // This runs after whichever branch was taken, so even cached or skipped requests are
            // appended. The first grouped request creates the list, and its presence is what makes
            // later requests with the same key skip the network.
            val groupedList: MutableList<OKHttpConfig>? =
                cacheManager.getGroupedRequests()[cacheKey]
            val list = groupedList ?: ArrayList<OKHttpConfig>()
            list.add(config)
            cacheManager.getGroupedRequests()[cacheKey] = list
        }
    }

    /**
     * 执行 SSE 事件流请求。
     *
     * @param config 执行上下文
     * @param task 请求任务
     */
    private fun executeSse(config: OKHttpConfig, task: AiTask) {
        // 创建 SSE 事件监听器
        val eventSourceListener: SseEventListener = object : SseEventListener {
            // Only text beginning with "data" is handled here; everything else on open is ignored.
            override fun onOpen(eventSource: EventSource, response: Response, text: String?) {
                // 解析以 data 开头的数据行
                if (TextUtils.isEmpty(text)) return
                if (!text!!.startsWith("data")) return

                // Drops "data" plus one more character, so "data:{\"a\":1}" becomes "{\"a\":1}".
                val data = text.substring("data".length + 1)
                var isJson = false
                try {
                    // The JSONObject is built only as a test. JSON arrays and plain text throw
                    // here, leave isJson false and are not posted.
                    JSONObject(data)
                    isJson = true
                } catch (_: Exception) {
                }
                // 仅发送 JSON 数据
                if (!TextUtils.isEmpty(data) && isJson) {
                    // Each accepted chunk is posted as its own result with success false and
                    // finished true, so next() runs once per chunk.
                    postResultStatic(
                        this@OkHttpRequest,
                        config,
                        data,
                        "",
                        false,
                        true
                    )
                }
            }

            // Events with no type are posted unless their data is empty or the text "null"; "ping"
            // events are dropped; any other type is posted together with its type.
            override fun onEvent(
                eventSource: EventSource,
                id: String?,
                type: String?,
                data: String
            ) {
                // 接收到事件数据
                if (TextUtils.isEmpty(type)) {
                    // 无类型事件，直接发送数据
                    if (!TextUtils.isEmpty(data) && "null" != data) {
                        postResultStatic(
                            this@OkHttpRequest,
                            config,
                            data,
                            type,
                            false,
                            true
                        )
                    }
                } else if (StringUtils.isEqual(type, "ping")) {
                    // ping 心跳事件，忽略
                    return
                } else {
                    // 其他类型事件
                    postResultStatic(
                        this@OkHttpRequest,
                        config,
                        data,
                        type,
                        false,
                        true
                    )
                }
            }

            // The close is posted with success true and finished false, carrying whatever text the
            // listener received.
            override fun onClosed(eventSource: EventSource, text: String?) {
                // 流关闭
                postResultStatic(
                    this@OkHttpRequest,
                    config,
                    text,
                    null,
                    true,
                    false
                )
            }

            // A 200 response that still lands in onFailure is treated as a completed call. The raw
            // body becomes responseBody, and next() is called directly on the calling thread
            // without going through mainHandler.
            override fun onFailure(eventSource: EventSource, t: Throwable?, response: Response?) {
                // 连接失败
                if (response != null && response.code == 200) {
                    // 响应成功但 SSE 解析失败，读取原始响应
                    val body = response.body
                    config.responseBody = body?.string()
                    finishSafely(this@OkHttpRequest)
                } else {
                    handleFailureStatic(
                        this@OkHttpRequest,
                        t,
                        config
                    )
                }
            }
        }

        val requestConfig = config.requestConfig
        val sseUrl = requestConfig.sseUrl

        // With an explicit sseUrl the connection skips buildUrl, buildRequest, the configured
        // headers and the config's client, and no call is stored on the task.
        if (sseUrl != null) {
            // SSE URL 模式：直接使用 EventSourceFactory 建立连接
            val sseFactory = EventSourceFactory()
            sseFactory.connect(sseUrl, eventSourceListener)
        } else {
            // 普通 SSE 模式：使用 OkHttpClient 发起请求，然后解析流
            val targetUrl = buildUrl(config, task)

            // 构建请求
            val request = buildRequest(
                config,
                task,
                targetUrl
            )

            // 使用 OkHttpCallExecutor 处理 SSE 流
            val source = OkHttpCallExecutor(request, eventSourceListener)
            val client = config.okHttpClient
            source.start(client)
            // The call is read from the executor after start() and stored on the task, where
            // execute's cancellable check looks for it.
            config.task.call = source.call
        }
    }

    /**
     * 构建请求对象。
     */
    private fun buildRequest(
        config: OKHttpConfig,
        task: AiTask,
        targetUrl: String
    ): Request {
        val requestConfig = config.requestConfig
        val protocolModel = task.protocolModel
        val requestBuilder: Request.Builder = Request.Builder()
            .url(targetUrl)
        // Only POST gets a body; every other type keeps the builder's default GET method.
        if (RequestType.POST == task.requestType) {
            // JSON encoding needs the Content-Type header to equal
            // "application/json;charset=utf-8" exactly. "application/json" alone, or the same
            // value with a space, falls back to form encoding.
            val isJson = requestConfig.getHeaders() != null && requestConfig.getHeaders()
                .containsKey("Content-Type") && "application/json;charset=utf-8" == requestConfig.getHeaders()
                .get("Content-Type")
            requestBuilder.post(
                buildRequestBody(
                    isJson,
                    protocolModel?.param,
                    config,
                    requestConfig
                )
            )
        }
        // Headers, including the Content-Type used for the choice above, are added after the body
        // has been attached.
        addHeaders(requestConfig, requestBuilder)
        return requestBuilder.build()
    }

    /**
     * 执行上传请求。
     *
     * @param config 执行上下文
     * @param task 请求任务
     */
    private fun executeUpload(config: OKHttpConfig, task: AiTask) {
        val requestConfig = config.requestConfig
        val protocolModel = task.protocolModel
        val targetUrl = buildUrl(config, task)

        // 构建表单数据
        val uploadParam = protocolModel?.param as UpLoadParams
        val formBuilder = MultipartBody.Builder()
        formBuilder.setType(MultipartBody.FORM)
        // Every non-empty field of the params object becomes its own multipart part, in
        // declaration order.
        addUploadParts(uploadParam, formBuilder)

        // 构建请求
        val requestBuilder: Request.Builder = Request.Builder()
            .post(formBuilder.build())
            .url(targetUrl)
        addHeaders(requestConfig, requestBuilder)

        val request = requestBuilder.build()
        if (task.requestListener != null) {
            task.requestListener!!.onRequest(
                protocolModel?.priority,
                request
            )
        }

        // 发起异步请求
        val client = config.okHttpClient
        val newCall = client?.newCall(request)
        config.task.call = newCall
        newCall?.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                handleFailureStatic(this@OkHttpRequest, e, config)
            }

            override fun onResponse(call: Call, response: Response) {
                val code = response.code
                if (code != 200) {
                    // Any non-200 code is reported with that code as both status and error code,
                    // under a fixed upload-failed message.
                    reportErrorStatic(this@OkHttpRequest, code, code, "文件上传失败", config)
                } else {
                    val body = response.body
                    config.result = body?.string()
                    // The result is stored before next() runs. If the callback is already on the
                    // main thread, next() runs at once; otherwise it is posted to mainHandler.
                    if (isMainThread) {
                        finishSafely(this@OkHttpRequest)
                    } else {
                        getHandler(this@OkHttpRequest).post {
                            finishSafely(this@OkHttpRequest)
                        }
                    }
                }
                response.close()
            }
        })
    }

    /**
     * 添加上传表单数据。
     */
    private fun addUploadParts(param: UpLoadParams, builder: MultipartBody.Builder) {
        // Unlike encodeSignedJson there is no transient or "$" filtering here, so every readable,
        // non-empty own field is sent.
        val fields = param.javaClass.declaredFields
        for (field in fields) {
            field.isAccessible = true
            var fieldValue: Any? = null
            try {
                fieldValue = field[param]
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            }
            // 跳过空值和空字符串
            if (fieldValue == null || TextUtils.isEmpty(fieldValue.toString())) {
                continue
            }
            // 获取字段名称
            val serializedName = field.getAnnotation(
                SerializedName::class.java
            )
            val fieldName: String = serializedName?.value ?: field.name
            // File values become file parts carrying the file's name. If uploadType does not
            // parse, toMediaTypeOrNull gives null and the part has no content type.
            if (fieldValue is File) {
                // 文件字段
                builder.addFormDataPart(
                    fieldName,
                    fieldValue.name,
                    fieldValue.asRequestBody(param.uploadType.toMediaTypeOrNull())
                )
            } else {
                // 普通字段
                builder.addFormDataPart(fieldName, fieldValue.toString())
            }
        }
    }

    /**
     * 执行下载请求。
     *
     * @param config 执行上下文
     * @param task 请求任务
     */
    private fun executeDownload(config: OKHttpConfig, task: AiTask) {
        val requestConfig = config.requestConfig
        val protocolModel = task.protocolModel

        // 验证下载参数
        val downParam = protocolModel?.param
        // Validation throws synchronously out of execute, before the directory is touched, any
        // request is built or the listener is told.
        if (downParam !is DownParams || TextUtils.isEmpty(downParam.downLoadFileName)
            || TextUtils.isEmpty(downParam.downLoadFilePath)
        ) {
            throw IllegalArgumentException("download filePath and fileName can not be null ")
        }

        // 创建下载目录
        val dir = File(downParam.downLoadFilePath)
        // mkdirs also creates any missing parent directories of the download path.
        if (!dir.exists()) {
            dir.mkdirs()
        }

        // 处理目标文件
        FileUtils3.deleteFile(
            File(
                downParam.downLoadFilePath,
                downParam.downLoadFileName
            )
        )

        // 构建下载请求
        val builder: Request.Builder = Request.Builder()
            .get()
            .url(buildUrl(config, task))
        addHeaders(requestConfig, builder)
        val request = builder.build()
        if (task.requestListener != null) {
            task.requestListener!!.onRequest(
                protocolModel?.priority,
                request
            )
        }

        // 发起异步请求
        val client = config.okHttpClient
        val newCall = client?.newCall(request)
        config.task.call = newCall
        newCall?.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                handleFailureStatic(this@OkHttpRequest, e, config)
            }

            override fun onResponse(call: Call, response: Response) {
                val code = response.code
                val body = response.body
                // Three failure cases: a non-200 code reports the server's message; a missing body
                // or a write error reports error code 4003 with the fixed download message.
                if (code != 200) {
                    reportErrorStatic(this@OkHttpRequest, code, code, response.message, config)
                } else if (body == null) {
                    reportErrorStatic(this@OkHttpRequest, code, 4003, "文件下载失败", config)
                } else {
                    // 读取下载流并写入文件
                    try {
                        // The file is written on OkHttp's callback thread, and progress is
                        // reported after every block that is read.
                        writeDownloadStreamStatic(
                            this@OkHttpRequest,
                            config,
                            downParam,
                            body.byteStream(),
                            body.contentLength()
                        )
                    } catch (e: IOException) {
                        // On a write error the response is closed and the method returns early, so
                        // the shared close and finish below are skipped.
                        reportErrorStatic(this@OkHttpRequest, code, 4003, "文件下载失败", config)
                        response.close()
                        return
                    }

                    // 下载完成回调
                    if (isMainThread) {
                        finishSafely(this@OkHttpRequest)
                    } else {
                        getHandler(this@OkHttpRequest).post {
                            finishSafely(this@OkHttpRequest)
                        }
                    }
                }
                response.close()
            }
        })
    }

    /**
     * 标记跳过重试，并从拦截器链中移除重试拦截器。
     */
    private fun removeRetryInterceptor(config: OKHttpConfig) {
        // skipRetry is set before the chain is inspected, so it holds even when the chain has no
        // interceptors.
        config.skipRetry = true
        val task = config.task
        val chain = task?.interceptorChain
        val all: List<BaseInterceptor?>? = chain?.interceptors
        if (CollectionUtil.isEmpty(all)) return
        var index = 0
        // Only the first RetryInterceptor is cleared, and it is set to null in place rather than
        // removed, so the other interceptors keep their indexes.
        for (item in all!!) {
            if (item is RetryInterceptor) {
                chain.setInterceptor(index, null)
                return
            }
            index++
        }
    }

    /**
     * 移除下载拦截器。
     *
     * 用于在复用缓存结果时避免重复处理。
     */
    private fun removeDownloadInterceptor(config: OKHttpConfig) {
        val task = config.task
        val chain = task?.interceptorChain
        val all: List<BaseInterceptor?>? = chain?.interceptors
        if (CollectionUtil.isEmpty(all)) return
        var index = 0
        for (item in all!!) {
            // As with the retry step, the first DownloadTaskInterceptor is nulled in place, which
            // keeps the chain's indexes unchanged.
            if (item is DownloadTaskInterceptor) {
                chain.setInterceptor(index, null)
                return
            }
            index++
        }
    }

    /**
     * 执行当前配置对应的任务。
     *
     * 根据任务 requestType 转发给普通请求、上传、下载或 SSE 的具体实现。
     */
    override fun execute(`object`: Any?) {
        // The config comes from getData() and not from the parameter; any other data type makes
        // this cast throw.
        val config = getData() as OKHttpConfig
        val task = config.task
        val requestConfig = config.requestConfig
        // Without a RequestConfig the step returns without making a call or calling next().
        if (requestConfig == null) {
            return
        }

        // 如果配置了可取消，检查是否已被取消
        if (requestConfig.cancellable) {
            // A call already stored on the task that is canceled stops this step before any
            // request is built.
            val call = task?.call
            if (call?.isCanceled() == true) {
                return
            }
        }

        // UPLOAD and DOWNLOAD are matched by type; every other type, POST and GET included, goes
        // to SSE when isSse is set and to the normal path otherwise.
        when (task.requestType) {
            RequestType.UPLOAD -> executeUpload(config, task)
            RequestType.DOWNLOAD -> executeDownload(config, task)
            else -> {
                if (requestConfig.isSse) {
                    executeSse(config, task)
                } else {
                    executeNormal(config, task)
                }
            }
        }
    }

    /**
     * 统一处理请求失败（网络错误/超时等），被取消的请求不上报。
     */
    private fun handleFailure(e: Throwable?, config: OKHttpConfig) {
        // A throwable whose message is "Canceled" reports nothing. Otherwise the order is: being
        // offline gives 4000, a message of exactly "timeout" gives 4001, and anything else gives
        // -1. The status code is -1 in every case.
        if (e != null && "Canceled" != e.message) {
            if (!NetworkUtils.isConnected()) {
                reportError(-1, 4000, OkHttpManager.getNetworkErrorMessage(), config)
            } else if ("timeout" == e.message) {
                reportError(-1, 4001, "请求超时", config)
            } else {
                reportError(-1, -1, "服务异常", config)
            }
        } else if (e == null) {
            reportError(-1, -1, "服务异常", config)
        }
    }

    /**
     * 在主线程写入结果，并通知拦截器链继续。
     *
     * SSE 场景会多次调用。
     */
    private fun postResult(
        config: OKHttpConfig,
        responseBody: String?,
        responseType: String?,
        success: Boolean,
        finished: Boolean
    ) {
        // On the main thread the fields are set and next() runs at once. Otherwise the same work
        // is posted, and the Handler's queue keeps SSE chunks in the order they arrived.
        if (isMainThread) {
            config.responseBody = responseBody
            config.responseType = responseType
            config.success = success
            config.finished = finished
            finishSafely(this@OkHttpRequest)
        } else {
            mainHandler.post {
                applyResultOnMain(
                    config,
                    responseBody,
                    responseType,
                    success,
                    finished,
                    this@OkHttpRequest
                )
            }
        }
    }

    /**
     * 上报错误并结束链路。
     */
    private fun reportError(
        code: Int,
        errorCode: Int,
        error: String?,
        config: OKHttpConfig
    ) {
        // Errors follow the same thread split as results. Clearing payload drops any earlier
        // result, and removing the retry interceptor keeps a reported failure from being retried.
        if (isMainThread) {
            config.errorMessage = error
            config.errorCode = errorCode
            config.statusCode = code
            config.payload = null // 清空之前的结果
            removeRetryInterceptor(config)
        } else {
            mainHandler.post {
                applyErrorOnMain(
                    config,
                    error,
                    errorCode,
                    code,
                    this@OkHttpRequest
                )
            }
        }
    }

    /**
     * These helpers take the instance as other and delegate to it; the two apply methods repeat
     * the main-thread branches of postResult and reportError for code run through mainHandler.
     */
    companion object {
        /**
         * 统一处理请求失败（网络错误/取消等）。
         */
        private fun handleFailureStatic(
            other: OkHttpRequest,
            e: Throwable?,
            config: OKHttpConfig
        ) {
            other.handleFailure(e, config)
        }

        private fun applyResultOnMain(
            config: OKHttpConfig,
            responseBody: String?,
            responseType: String?,
            success: Boolean,
            finished: Boolean,
            other: OkHttpRequest
        ) {
            config.responseBody = responseBody
            config.responseType = responseType
            config.success = success
            config.finished = finished
            finishSafely(other)
        }

        private fun applyErrorOnMain(
            config: OKHttpConfig,
            error: String?,
            errorCode: Int,
            code: Int,
            other: OkHttpRequest
        ) {
            config.errorMessage = error
            config.errorCode = errorCode
            config.statusCode = code
            config.payload = null // 清空之前的结果
            other.removeRetryInterceptor(config)
        }

        /**
         * 转发结果回调。
         */
        private fun postResultStatic(
            other: OkHttpRequest,
            config: OKHttpConfig,
            responseBody: String?,
            responseType: String?,
            success: Boolean,
            finished: Boolean
        ) {
            other.postResult(config, responseBody, responseType, success, finished)
        }

        private fun getHandler(other: OkHttpRequest): Handler {
            return other.mainHandler
        }

        private fun delayFinishStatic(
            other: OkHttpRequest,
            requestConfig: RequestConfig,
            startAt: Long
        ) {
            other.delayFinish(requestConfig, startAt)
        }

        private fun reportErrorStatic(
            other: OkHttpRequest,
            code: Int,
            errorCode: Int,
            error: String?,
            config: OKHttpConfig
        ) {
            other.reportError(code, errorCode, error, config)
        }

        private fun writeDownloadStreamStatic(
            other: OkHttpRequest,
            config: OKHttpConfig,
            requestConfig: DownParams,
            inputStream: InputStream,
            totalLength: Long
        ) {
            other.writeDownloadStream(config, requestConfig, inputStream, totalLength)
        }

        private fun finishSafely(other: OkHttpRequest) {
            // Every success path ends here; next() hands control to the following interceptor in
            // the chain.
            other.next()
        }
    }

    /**
     * 将下载的数据流写入文件。
     *
     * @param config 执行上下文（用于更新进度）
     * @param requestConfig 下载参数
     * @param inputStream 下载输入流
     * @param totalLength 文件总长度（用于计算进度）
     */
    @Throws(IOException::class)
    private fun writeDownloadStream(
        config: OKHttpConfig,
        requestConfig: DownParams,
        inputStream: InputStream,
        totalLength: Long
    ) {
        // Without a RequestConfig nothing is written, yet the caller still goes on to call next().
        if (config.requestConfig == null) {
            return
        }

        // 创建输出文件
        val file = File(
            requestConfig.downLoadFilePath,
            requestConfig.downLoadFileName
        )
        // FileOutputStream creates the file, or truncates one that already exists at that path.
        val outputStream = FileOutputStream(file)

        // 增量读取并写入
        val buffer = ByteArray(1024)
        var length: Int
        var read = 0L // 已读取长度
        // The stream is read in blocks of up to 1024 bytes until read() returns -1.
        while ((inputStream.read(buffer).also { length = it }) != -1) {
            outputStream.write(buffer, 0, length)
            read += length.toLong()
            // The listener is read again for every block, so a listener swapped onto the task
            // mid-download, as executeNormal does for shared tasks, takes effect at once.
            val progressListener = config.task.progressListener
            // 更新进度
            progressListener?.onProgress(
                totalLength,
                read,
                (read * 100 / totalLength).toInt()
            )
        }

        // 关闭流
        outputStream.flush()
        outputStream.close()
        inputStream.close()
    }

    /**
     * 根据请求配置决定是否延迟回调。
     *
     * 计算本次请求实际耗时，
     * 若未达到 [RequestConfig.delayMillis] 则延迟调用 [finishSafely]。
     *
     * @param requestConfig 请求配置（包含 delayMillis）
     * @param beginTime 请求开始时间戳
     */
    private fun delayFinish(requestConfig: RequestConfig, beginTime: Long) {
        val interval =
            System.currentTimeMillis() - beginTime // 请求总耗时
        // For example, delayMillis 500 and a 120 ms round trip give next() after 380 ms; a 700 ms
        // round trip gives -200, so it runs without waiting.
        val delay = requestConfig.delayMillis - interval
        if (delay > 0) {
            // The delayed call always runs on the main thread, whatever thread the response
            // arrived on.
            mainHandler.postDelayed({ finishSafely(this@OkHttpRequest) }, delay)
        } else {
            // With no delay left, next() runs directly on the main thread, or is posted there from
            // a background callback.
            if (isMainThread) {
                finishSafely(this@OkHttpRequest)
            } else {
                mainHandler.post { finishSafely(this@OkHttpRequest) }
            }
        }
    }
}
