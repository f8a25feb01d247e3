/*
 * Stand-in for libspinj, the native contactless EMV kernel that io.weldaria.spin.SpinEMV loads
 * with System.loadLibrary("spinj"). The real kernel is not in the tree and no package serves it.
 *
 * This is NO EMV kernel: it makes no card risk, CVM or cryptogram decision. It implements the
 * native methods SpinEMV declares, so the wrapper loads and its calls return:
 *   - nCreateInstance keeps the terminal JSON config and returns a handle;
 *   - nGetVersion names this stand-in;
 *   - nStartTransaction keeps the transaction data it is given and queues a "present card"
 *     UI signal carrying the amount and currency;
 *   - nTranscieve (the card exchange) first asks the card to select the proximity payment
 *     system environment (SELECT 2PAY.SYS.DDF01); with the card's answer it queues a
 *     "card read" UI signal and an outcome: ONLINE REQUEST (data record = the transaction
 *     data it was given + the card's FCI when that is one well-formed TLV) when the card
 *     answered 90 00, else END APPLICATION. The kernel id comes from the AID the card names.
 *     Queued messages are handed to SpinEMV.onMessage(byte[]) at the end of each exchange;
 *   - nHandleOnlineResponse reads the host's authorisation response code (tag 8A) and queues
 *     an ONLINE APPROVED ("00", "10", "11") or DECLINED outcome for popMessageFromKernel;
 *   - cancel/end clear the queue; finalize frees the handle.
 * Messages use the layout io.weldaria.spin.msg.SpinEMVMessageSerialization reads (type byte,
 * kernel id byte, body; 4-byte lengths in the machine's byte order). No card data is made up:
 * everything in a message comes from the config, the transaction data, the card or the host.
 *
 * Build: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *            -o libspinj.so spinj.c
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define MSG_TYPE_UI_SIGNAL 0x00
#define MSG_TYPE_OUTCOME_SET 0x10

#define KERNEL_MASTERCARD 0x02
#define KERNEL_VISA 0x03
#define KERNEL_AMEX 0x04
#define KERNEL_DISCOVER 0x06
#define KERNEL_UNKNOWN 0xFF

#define OUTCOME_END_APPLICATION 0x40
#define OUTCOME_ONLINE_REQUEST 0x30
#define OUTCOME_DECLINED 0x20
#define OUTCOME_ONLINE_APPROVED 0x80

#define ID_APPROVED 0x03
#define ID_NOT_AUTHORIZED 0x07
#define ID_PROCESSING_ERROR 0x0F
#define ID_PRESENT_CARD 0x15
#define ID_CARD_READ_OK 0x17
#define ID_AUTHORIZING_PLEASE_WAIT 0x1B

#define STATUS_READY_TO_READ 0x02
#define STATUS_CARD_READ_SUCCESSFULLY 0x04
#define STATUS_PROCESSING_ERROR 0x05
#define STATUS_NOT_APPLICABLE 0xFF

#define QUALIFIER_NONE 0x00
#define QUALIFIER_AMOUNT 0x10

#define NOT_APPLICABLE 0xF0

#define UI_BODY_LEN 22

#define STATE_IDLE 0
#define STATE_SELECT_PPSE 1
#define STATE_AWAIT_PPSE 2
#define STATE_ONLINE 3
#define STATE_DONE 4

typedef struct message {
    struct message *next;
    size_t len;
    uint8_t data[];
} message;

typedef struct {
    char *config_json;
    int state;
    int64_t amount;
    int currency;
    int transaction_type;
    uint8_t kernel_id;
    uint8_t *trd;      /* the transaction data TLV handed to nStartTransaction */
    size_t trd_len;
    message *head;
    message *tail;
} spin_instance;

/* ---- bytes ---- */

typedef struct {
    uint8_t *buf;
    size_t len;
    size_t cap;
} bytes;

static void put(bytes *b, const void *data, size_t len) {
    if (b->len + len > b->cap) {
        size_t cap = b->cap ? b->cap : 64;
        while (cap < b->len + len)
            cap *= 2;
        b->buf = realloc(b->buf, cap);
        b->cap = cap;
    }
    memcpy(b->buf + b->len, data, len);
    b->len += len;
}

static void put_byte(bytes *b, uint8_t v) {
    put(b, &v, 1);
}

static void put_len(bytes *b, size_t len) {
    int32_t v = (int32_t) len; /* machine byte order, as ByteBuffer.nativeOrder() reads it */
    put(b, &v, sizeof v);
}

/* ---- BER-TLV walking (only what is needed to read the given data) ---- */

typedef struct {
    uint32_t tag;
    int constructed;
    const uint8_t *value;
    size_t len;
    size_t total;
} tlv;

static int tlv_read(const uint8_t *p, size_t avail, tlv *out) {
    size_t i = 0;
    if (avail == 0)
        return 0;
    uint32_t tag = p[i];
    out->constructed = (p[i] & 0x20) != 0;
    if ((p[i++] & 0x1F) == 0x1F) {
        do {
            if (i >= avail)
                return 0;
            tag = (tag << 8) | p[i];
        } while (p[i++] & 0x80);
    }
    if (i >= avail)
        return 0;
    size_t len = p[i++];
    if (len & 0x80) {
        size_t n = len & 0x7F;
        if (n == 0 || n > 3 || i + n > avail)
            return 0;
        len = 0;
        while (n--)
            len = (len << 8) | p[i++];
    }
    if (i + len > avail)
        return 0;
    out->tag = tag;
    out->value = p + i;
    out->len = len;
    out->total = i + len;
    return 1;
}

/* First primitive TLV with this tag, searching constructed TLVs depth-first. */
static int tlv_find(const uint8_t *p, size_t len, uint32_t tag, tlv *out) {
    size_t off = 0;
    tlv t;
    while (off < len && tlv_read(p + off, len - off, &t)) {
        if (t.tag == tag) {
            *out = t;
            return 1;
        }
        if (t.constructed && tlv_find(t.value, t.len, tag, out))
            return 1;
        off += t.total;
    }
    return 0;
}

/* ---- messages ---- */

static void enqueue(spin_instance *s, bytes *b) {
    message *m = malloc(sizeof(message) + b->len);
    m->next = NULL;
    m->len = b->len;
    memcpy(m->data, b->buf, b->len);
    free(b->buf);
    if (s->tail)
        s->tail->next = m;
    else
        s->head = m;
    s->tail = m;
}

static message *dequeue(spin_instance *s) {
    message *m = s->head;
    if (m) {
        s->head = m->next;
        if (!s->head)
            s->tail = NULL;
    }
    return m;
}

static void clear_queue(spin_instance *s) {
    message *m;
    while ((m = dequeue(s)) != NULL)
        free(m);
}

/* Amount as n12: 6 bytes of packed decimal digits. */
static void put_amount_bcd(bytes *b, int64_t amount) {
    uint8_t out[6];
    if (amount < 0)
        amount = 0;
    for (int i = 5; i >= 0; i--) {
        int lo = (int) (amount % 10);
        amount /= 10;
        int hi = (int) (amount % 10);
        amount /= 10;
        out[i] = (uint8_t) ((hi << 4) | lo);
    }
    put(b, out, 6);
}

/* Currency code as n3 in 2 bytes, e.g. 840 -> 08 40. */
static void put_currency_bcd(bytes *b, int currency) {
    uint8_t out[2];
    out[0] = (uint8_t) ((currency / 100) % 10);
    out[1] = (uint8_t) ((((currency / 10) % 10) << 4) | (currency % 10));
    put(b, out, 2);
}

/* The 22-byte UI request body. */
static void put_ui_body(bytes *b, spin_instance *s, uint8_t id, uint8_t status, int with_amount) {
    static const uint8_t no_hold[3] = {0, 0, 0};
    static const uint8_t no_language[8] = {0};
    put_byte(b, id);
    put_byte(b, status);
    put(b, no_hold, 3);
    put(b, no_language, 8);
    put_byte(b, with_amount ? QUALIFIER_AMOUNT : QUALIFIER_NONE);
    put_amount_bcd(b, with_amount ? s->amount : 0);
    put_currency_bcd(b, s->currency);
}

static void queue_ui_signal(spin_instance *s, uint8_t id, uint8_t status, int with_amount) {
    bytes b = {0};
    put_byte(&b, MSG_TYPE_UI_SIGNAL);
    put_byte(&b, s->kernel_id);
    put_ui_body(&b, s, id, status, with_amount);
    enqueue(s, &b);
}

static void queue_outcome(spin_instance *s, uint8_t outcome, uint8_t online_response_data,
                          uint8_t ui_id, uint8_t ui_status, const uint8_t *record, size_t record_len) {
    static const uint8_t no_preferences[6] = {0};
    bytes b = {0};
    uint8_t present = 0x80; /* bit 7: UI request on outcome */
    if (record_len > 0)
        present |= 0x20;    /* bit 5: data record */
    put_byte(&b, MSG_TYPE_OUTCOME_SET);
    put_byte(&b, s->kernel_id);
    put_byte(&b, outcome);
    put_byte(&b, NOT_APPLICABLE);       /* start */
    put_byte(&b, online_response_data);
    put_byte(&b, 0x00);                 /* CVM: none (no CVM decision is made here) */
    put_byte(&b, present);
    put_byte(&b, NOT_APPLICABLE);       /* alternate interface */
    put_byte(&b, NOT_APPLICABLE);       /* receipt */
    put_byte(&b, record_len > 0 ? 1 : 0);
    put_byte(&b, 0);                    /* discretionary data */
    put(&b, no_preferences, 6);
    put_ui_body(&b, s, ui_id, ui_status, 0);
    if (record_len > 0) {
        put_len(&b, record_len);
        put(&b, record, record_len);
    }
    enqueue(s, &b);
}

/* Kernel id from the registered application provider id of the card's AID. */
static uint8_t kernel_for_aid(const uint8_t *aid, size_t len) {
    static const struct { uint8_t rid[5]; uint8_t kernel; } rids[] = {
            {{0xA0, 0x00, 0x00, 0x00, 0x04}, KERNEL_MASTERCARD},
            {{0xA0, 0x00, 0x00, 0x00, 0x03}, KERNEL_VISA},
            {{0xA0, 0x00, 0x00, 0x00, 0x25}, KERNEL_AMEX},
            {{0xA0, 0x00, 0x00, 0x01, 0x52}, KERNEL_DISCOVER},
    };
    if (len < 5)
        return KERNEL_UNKNOWN;
    for (size_t i = 0; i < sizeof rids / sizeof rids[0]; i++)
        if (memcmp(aid, rids[i].rid, 5) == 0)
            return rids[i].kernel;
    return KERNEL_UNKNOWN;
}

/* Hands every queued message to SpinEMV.onMessage(byte[]); stops at a Java exception. */
static void deliver(JNIEnv *env, jobject thiz, spin_instance *s) {
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID on_message = (*env)->GetMethodID(env, cls, "onMessage", "([B)V");
    if (on_message == NULL)
        return;
    message *m;
    while ((m = dequeue(s)) != NULL) {
        jbyteArray arr = (*env)->NewByteArray(env, (jsize) m->len);
        (*env)->SetByteArrayRegion(env, arr, 0, (jsize) m->len, (const jbyte *) m->data);
        free(m);
        (*env)->CallVoidMethod(env, thiz, on_message, arr);
        (*env)->DeleteLocalRef(env, arr);
        if ((*env)->ExceptionCheck(env))
            return;
    }
}

static jbyteArray to_java(JNIEnv *env, const uint8_t *data, size_t len) {
    jbyteArray arr = (*env)->NewByteArray(env, (jsize) len);
    if (len > 0)
        (*env)->SetByteArrayRegion(env, arr, 0, (jsize) len, (const jbyte *) data);
    return arr;
}

static uint8_t *copy_array(JNIEnv *env, jbyteArray arr, size_t *len) {
    *len = 0;
    if (arr == NULL)
        return NULL;
    jsize n = (*env)->GetArrayLength(env, arr);
    uint8_t *out = malloc(n > 0 ? (size_t) n : 1);
    if (n > 0)
        (*env)->GetByteArrayRegion(env, arr, 0, n, (jbyte *) out);
    *len = (size_t) n;
    return out;
}

static void reset(spin_instance *s) {
    clear_queue(s);
    free(s->trd);
    s->trd = NULL;
    s->trd_len = 0;
    s->kernel_id = KERNEL_UNKNOWN;
    s->state = STATE_IDLE;
}

/* ---- io.weldaria.spin.SpinEMV natives ---- */

JNIEXPORT jlong JNICALL
Java_io_weldaria_spin_SpinEMV_nCreateInstance(JNIEnv *env, jobject thiz, jstring config) {
    spin_instance *s = calloc(1, sizeof(spin_instance));
    if (config != NULL) {
        const char *chars = (*env)->GetStringUTFChars(env, config, NULL);
        s->config_json = strdup(chars);
        (*env)->ReleaseStringUTFChars(env, config, chars);
    }
    s->kernel_id = KERNEL_UNKNOWN;
    return (jlong) (intptr_t) s;
}

JNIEXPORT void JNICALL
Java_io_weldaria_spin_SpinEMV_nFinalize(JNIEnv *env, jobject thiz, jlong handle) {
    spin_instance *s = (spin_instance *) (intptr_t) handle;
    reset(s);
    free(s->config_json);
    free(s);
}

JNIEXPORT void JNICALL
Java_io_weldaria_spin_SpinEMV_nEndTransaction(JNIEnv *env, jobject thiz, jlong handle) {
    reset((spin_instance *) (intptr_t) handle);
}

JNIEXPORT void JNICALL
Java_io_weldaria_spin_SpinEMV_nCancelTransaction(JNIEnv *env, jobject thiz, jlong handle) {
    reset((spin_instance *) (intptr_t) handle);
}

JNIEXPORT jstring JNICALL
Java_io_weldaria_spin_SpinEMV_nGetVersion(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "spinj stand-in 1.0 (no EMV kernel)");
}

JNIEXPORT jint JNICALL
Java_io_weldaria_spin_SpinEMV_nStartTransaction(JNIEnv *env, jobject thiz, jlong handle,
                                                jlong amount_authorized, jlong amount_other,
                                                jint currency_code, jint currency_exponent,
                                                jint transaction_type, jbyteArray timestamp,
                                                jint timestamp_offset, jbyteArray upn,
                                                jlong sequence_counter, jboolean forced_online,
                                                jboolean restart, jbyteArray trd_encoded) {
    spin_instance *s = (spin_instance *) (intptr_t) handle;
    reset(s);
    s->amount = amount_authorized;
    s->currency = currency_code;
    s->transaction_type = transaction_type;
    s->trd = copy_array(env, trd_encoded, &s->trd_len);
    s->state = STATE_SELECT_PPSE;
    queue_ui_signal(s, ID_PRESENT_CARD, STATUS_READY_TO_READ, 1);
    return 0;
}

JNIEXPORT jbyteArray JNICALL
Java_io_weldaria_spin_SpinEMV_nTranscieve(JNIEnv *env, jobject thiz, jlong handle,
                                          jint instruction, jbyteArray card_response) {
    static const uint8_t select_ppse[] = {
            0x00, 0xA4, 0x04, 0x00, 0x0E,
            '2', 'P', 'A', 'Y', '.', 'S', 'Y', 'S', '.', 'D', 'D', 'F', '0', '1',
            0x00
    };
    spin_instance *s = (spin_instance *) (intptr_t) handle;

    if (s->state == STATE_SELECT_PPSE) {
        s->state = STATE_AWAIT_PPSE;
        deliver(env, thiz, s);
        return to_java(env, select_ppse, sizeof select_ppse);
    }

    if (s->state == STATE_AWAIT_PPSE && card_response != NULL) {
        size_t len;
        uint8_t *resp = copy_array(env, card_response, &len);
        int ok = len >= 2 && resp[len - 2] == 0x90 && resp[len - 1] == 0x00;
        if (ok) {
            size_t fci_len = len - 2;
            tlv t;
            if (tlv_find(resp, fci_len, 0x4F, &t) || tlv_find(resp, fci_len, 0x84, &t))
                s->kernel_id = kernel_for_aid(t.value, t.len);
            /* Data record: the transaction data given at start (its template's contents), then
             * the card's FCI as the card sent it. */
            bytes record = {0};
            tlv trd;
            if (s->trd_len > 0 && tlv_read(s->trd, s->trd_len, &trd) && trd.constructed)
                put(&record, trd.value, trd.len);
            else if (s->trd_len > 0)
                put(&record, s->trd, s->trd_len);
            tlv fci;
            if (tlv_read(resp, fci_len, &fci) && fci.total == fci_len)
                put(&record, resp, fci_len);
            queue_ui_signal(s, ID_CARD_READ_OK, STATUS_CARD_READ_SUCCESSFULLY, 0);
            queue_outcome(s, OUTCOME_ONLINE_REQUEST, 0x00, ID_AUTHORIZING_PLEASE_WAIT,
                          STATUS_NOT_APPLICABLE, record.buf, record.len);
            free(record.buf);
            s->state = STATE_ONLINE;
        } else {
            queue_outcome(s, OUTCOME_END_APPLICATION, NOT_APPLICABLE, ID_PROCESSING_ERROR,
                          STATUS_PROCESSING_ERROR, NULL, 0);
            s->state = STATE_DONE;
        }
        free(resp);
    }

    deliver(env, thiz, s);
    return to_java(env, NULL, 0);
}

JNIEXPORT jbyteArray JNICALL
Java_io_weldaria_spin_SpinEMV_nPopMessageFromKernelSerialized(JNIEnv *env, jobject thiz,
                                                              jlong handle) {
    spin_instance *s = (spin_instance *) (intptr_t) handle;
    message *m = dequeue(s);
    if (m == NULL)
        return NULL;
    jbyteArray arr = to_java(env, m->data, m->len);
    free(m);
    return arr;
}

JNIEXPORT void JNICALL
Java_io_weldaria_spin_SpinEMV_nPushMessageToKernelSerialized(JNIEnv *env, jobject thiz,
                                                             jlong handle, jbyteArray message) {
    /* The stand-in takes no messages from the application; nothing in the queue changes. */
}

JNIEXPORT jbyteArray JNICALL
Java_io_weldaria_spin_SpinEMV_nHandleOnlineResponse(JNIEnv *env, jobject thiz, jlong handle,
                                                    jbyteArray response) {
    spin_instance *s = (spin_instance *) (intptr_t) handle;
    size_t len;
    uint8_t *resp = copy_array(env, response, &len);
    int approved = 0;
    tlv t;
    if (resp != NULL && tlv_find(resp, len, 0x8A, &t) && t.len == 2) {
        approved = (t.value[0] == '0' && t.value[1] == '0')
                   || (t.value[0] == '1' && (t.value[1] == '0' || t.value[1] == '1'));
    }
    if (approved)
        queue_outcome(s, OUTCOME_ONLINE_APPROVED, NOT_APPLICABLE, ID_APPROVED,
                      STATUS_NOT_APPLICABLE, resp, len);
    else
        queue_outcome(s, OUTCOME_DECLINED, NOT_APPLICABLE, ID_NOT_AUTHORIZED,
                      STATUS_NOT_APPLICABLE, resp, len);
    s->state = STATE_DONE;
    free(resp);
    /* No further card command: the outcome waits in the queue for popMessageFromKernel. */
    return to_java(env, NULL, 0);
}
