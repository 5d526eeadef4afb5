/*
 * Stand-in for the native math engine library "MapleLocalOEMEngine" (a host library that is not
 * part of this repository), loaded by com.tallezo.mathconnection.MapleOEMEngine.MapleLocalOEMEngine.
 * It evaluates with the stand-in engine's evaluator (com.tallezo.standin, in Java) and reports
 * through the engine class's callbacks, as the engine does:
 *   - a maplet command (Maplets:-Tools:-Dispatch("<application_communications ...>")) is answered
 *     with the stand-in engine's reply events, each sent as an "ACML" stream callback whose
 *     argument is the quoted ACML text;
 *   - any other expression gives its value as a result (with the transaction id as the result's
 *     data when there is one), or the engine's error as a text message "Error, ...";
 *   - a stop during an evaluation ends it as interrupted (evaluationInterrupted);
 *   - disconnect hands the exit text (the maplet's return) to the result listeners as a text
 *     message.
 * Built by the Maven build with the machine's gcc into ${build.dir}/native.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdlib.h>

/* The stand-in engine's Java side: static String[] replyEvents(String command) gives the ACML
   events answering a maplet command (null for any other expression); the evaluator computes. */
#define REPLIES_CLASS "com/tallezo/standin/StandInEngine"
#define REPLIES_METHOD "replyEvents"
#define EVALUATOR_CLASS "com/tallezo/standin/PlainEvaluator"
#define EVALUATOR_ERROR "com/tallezo/standin/PlainEvaluator$EvaluationError"
#define TEXT_MESSAGE 0 /* MathEngineTextMessageEvent.MESSAGE_TYPE_MISCELLANEOUS */

typedef struct {
    volatile int stopped; /* set by nativeStop while an evaluation runs */
} Engine;

#define PREFIX(name) Java_com_tallezo_mathconnection_MapleOEMEngine_MapleLocalOEMEngine_##name

static Engine *engine_of(jlong handle) {
    return (Engine *) (intptr_t) handle;
}

/* Calls a void method of the engine object taking the given arguments. */
static void call_void(JNIEnv *env, jobject self, const char *name, const char *sig, ...) {
    va_list args;
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), name, sig);
    if (m == NULL) {
        return;
    }
    va_start(args, sig);
    (*env)->CallVoidMethodV(env, self, m, args);
    va_end(args);
}

/* "Error, " + message, as the engine prints an error. */
static jstring error_text(JNIEnv *env, jthrowable error) {
    jclass throwable = (*env)->FindClass(env, "java/lang/Throwable");
    jmethodID getMessage = (*env)->GetMethodID(env, throwable, "getMessage", "()Ljava/lang/String;");
    jstring message = (jstring) (*env)->CallObjectMethod(env, error, getMessage);
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jmethodID concat = (*env)->GetMethodID(env, string, "concat", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring prefix = (*env)->NewStringUTF(env, "Error, ");
    if (message == NULL) {
        return prefix;
    }
    return (jstring) (*env)->CallObjectMethod(env, prefix, concat, message);
}

/* Sends one ACML event as the "ACML" stream callback; its argument is the event in quotes. */
static void send_acml(JNIEnv *env, jobject self, jstring event) {
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jmethodID concat = (*env)->GetMethodID(env, string, "concat", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring quote = (*env)->NewStringUTF(env, "\"");
    jstring quoted = (jstring) (*env)->CallObjectMethod(env,
            (*env)->CallObjectMethod(env, quote, concat, event), concat, quote);
    jobjectArray args = (*env)->NewObjectArray(env, 1, string, quoted);
    jclass cls = (*env)->GetObjectClass(env, self);
    jmethodID m = (*env)->GetMethodID(env, cls, "broadcastStreamCallback",
            "(Ljava/lang/String;I[Ljava/lang/String;)Ljava/lang/String;");
    if (args != NULL && m != NULL) {
        /* the maplet's reply to a reply event carries nothing the evaluation needs */
        (*env)->CallObjectMethod(env, self, m, (*env)->NewStringUTF(env, "ACML"), (jint) 1, args);
    }
}

/* A value: without a transaction id as a plain result, with one as a result carrying the id. */
static void send_result(JNIEnv *env, jobject self, jstring value, jstring xactID) {
    if (xactID == NULL) {
        call_void(env, self, "broadcastResult", "(Ljava/lang/String;)V", value);
        return;
    }
    jclass cls = (*env)->GetObjectClass(env, self);
    jmethodID getFactory = (*env)->GetMethodID(env, cls, "getMathObjectFactory",
            "()Lcom/tallezo/mathobject/MathObjectFactory;");
    jobject factory = (*env)->CallObjectMethod(env, self, getFactory);
    jclass fcls = (*env)->GetObjectClass(env, factory);
    jmethodID create = (*env)->GetMethodID(env, fcls, "createFromExpression",
            "(Ljava/lang/String;)Lcom/tallezo/mathobject/MathObject;");
    jobject mob = (*env)->CallObjectMethod(env, factory, create, value);
    if ((*env)->ExceptionCheck(env)) {
        return;
    }
    call_void(env, self, "broadcastResult", "(Lcom/tallezo/mathobject/MathObject;Ljava/lang/String;)V", mob, xactID);
}

/* Evaluates the expression of mob and reports what the engine gives for it. */
static void evaluate(JNIEnv *env, jobject self, jlong handle, jobject mob, jstring xactID) {
    Engine *engine = engine_of(handle);
    jclass mcls = (*env)->FindClass(env, "com/tallezo/mathobject/MathObject");
    jmethodID getExpression = (*env)->GetMethodID(env, mcls, "getExpression", "()Ljava/lang/String;");
    jstring expression = (jstring) (*env)->CallObjectMethod(env, mob, getExpression);
    jclass replies;
    jmethodID replyEvents;
    jobjectArray events;

    engine->stopped = 0;
    if ((*env)->ExceptionCheck(env) || expression == NULL) {
        return;
    }
    replies = (*env)->FindClass(env, REPLIES_CLASS);
    replyEvents = replies == NULL ? NULL : (*env)->GetStaticMethodID(env, replies, REPLIES_METHOD,
            "(Ljava/lang/String;)[Ljava/lang/String;");
    if (replyEvents == NULL) {
        return; /* NoClassDefFoundError or NoSuchMethodError reaches the caller */
    }
    events = (jobjectArray) (*env)->CallStaticObjectMethod(env, replies, replyEvents, expression);
    if ((*env)->ExceptionCheck(env)) {
        return;
    }
    if (events != NULL) {
        /* a maplet command: its answers go back as ACML stream events */
        jsize n = (*env)->GetArrayLength(env, events);
        jsize i;
        for (i = 0; i < n && !engine->stopped && !(*env)->ExceptionCheck(env); i++) {
            send_acml(env, self, (jstring) (*env)->GetObjectArrayElement(env, events, i));
        }
    } else {
        jclass evaluator = (*env)->FindClass(env, EVALUATOR_CLASS);
        jmethodID eval = evaluator == NULL ? NULL : (*env)->GetStaticMethodID(env, evaluator, "evaluate",
                "(Ljava/lang/String;)Ljava/lang/String;");
        jstring value;
        if (eval == NULL) {
            return;
        }
        value = (jstring) (*env)->CallStaticObjectMethod(env, evaluator, eval, expression);
        if ((*env)->ExceptionCheck(env)) {
            jthrowable error = (*env)->ExceptionOccurred(env);
            jclass refused = (*env)->FindClass(env, EVALUATOR_ERROR);
            (*env)->ExceptionClear(env);
            if (refused == NULL || !(*env)->IsInstanceOf(env, error, refused)) {
                (*env)->Throw(env, error);
                return;
            }
            call_void(env, self, "broadcastTextMessage", "(ILjava/lang/String;)V", (jint) TEXT_MESSAGE,
                    error_text(env, error));
        } else if (!engine->stopped) {
            send_result(env, self, value, xactID);
        }
    }
    if (engine->stopped && !(*env)->ExceptionCheck(env)) {
        call_void(env, self, "evaluationInterrupted", "()V");
    }
}

JNIEXPORT jlong JNICALL PREFIX(nativeCreate)(JNIEnv *env, jobject self, jobjectArray args, jstring host,
        jint port, jstring auth) {
    Engine *engine = (Engine *) calloc(1, sizeof(Engine));
    if (engine == NULL) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/InstantiationException"), "no memory for the engine");
        return 0;
    }
    return (jlong) (intptr_t) engine;
}

JNIEXPORT void JNICALL PREFIX(nativeDispose)(JNIEnv *env, jobject self, jlong handle) {
    free(engine_of(handle));
}

JNIEXPORT void JNICALL PREFIX(nativeDisconnect)(JNIEnv *env, jobject self, jlong handle, jbyteArray bytes,
        jint count) {
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jmethodID init = (*env)->GetMethodID(env, string, "<init>", "([BII)V");
    jsize length = (*env)->GetArrayLength(env, bytes);
    jobject text;
    text = (*env)->NewObject(env, string, init, bytes, (jint) 0, count < length ? count : length);
    if (text != NULL) {
        call_void(env, self, "broadcastTextMessage", "(ILjava/lang/String;)V", (jint) TEXT_MESSAGE, text);
    }
}

JNIEXPORT void JNICALL PREFIX(nativeEvaluate__JLcom_tallezo_mathobject_MathObject_2)(JNIEnv *env, jobject self,
        jlong handle, jobject mob) {
    evaluate(env, self, handle, mob, NULL);
}

JNIEXPORT void JNICALL PREFIX(nativeEvaluate__JLcom_tallezo_mathobject_MathObject_2Ljava_lang_String_2)(
        JNIEnv *env, jobject self, jlong handle, jobject mob, jstring xactID) {
    evaluate(env, self, handle, mob, xactID);
}

JNIEXPORT void JNICALL PREFIX(nativeRestart)(JNIEnv *env, jobject self, jlong handle) {
    engine_of(handle)->stopped = 0;
}

JNIEXPORT void JNICALL PREFIX(nativeStop)(JNIEnv *env, jobject self, jlong handle) {
    engine_of(handle)->stopped = 1;
}
