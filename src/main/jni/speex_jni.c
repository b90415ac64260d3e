/*
 * The native library "audio": JNI for com.taldatec.voice.core.Speex over libspeex.
 * open(quality) makes one wideband encoder and decoder, which every other call uses.
 */
#include <jni.h>
#include <speex/speex.h>

static void *enc_state;
static void *dec_state;
static SpeexBits enc_bits;
static SpeexBits dec_bits;
static int enc_frame_size;
static int dec_frame_size;

JNIEXPORT void JNICALL Java_com_taldatec_voice_core_Speex_close(JNIEnv *env, jobject obj)
{
    if (enc_state != NULL) {
        speex_bits_destroy(&enc_bits);
        speex_encoder_destroy(enc_state);
        enc_state = NULL;
    }
    if (dec_state != NULL) {
        speex_bits_destroy(&dec_bits);
        speex_decoder_destroy(dec_state);
        dec_state = NULL;
    }
}

JNIEXPORT jint JNICALL Java_com_taldatec_voice_core_Speex_open(JNIEnv *env, jobject obj, jint compression)
{
    int quality = compression;

    Java_com_taldatec_voice_core_Speex_close(env, obj);
    enc_state = speex_encoder_init(&speex_wb_mode);
    dec_state = speex_decoder_init(&speex_wb_mode);
    if (enc_state == NULL || dec_state == NULL) {
        Java_com_taldatec_voice_core_Speex_close(env, obj);
        return -1;
    }
    speex_encoder_ctl(enc_state, SPEEX_SET_QUALITY, &quality);
    speex_encoder_ctl(enc_state, SPEEX_GET_FRAME_SIZE, &enc_frame_size);
    speex_decoder_ctl(dec_state, SPEEX_GET_FRAME_SIZE, &dec_frame_size);
    speex_bits_init(&enc_bits);
    speex_bits_init(&dec_bits);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_taldatec_voice_core_Speex_getEncodeFrameSize(JNIEnv *env, jobject obj)
{
    return enc_frame_size;
}

JNIEXPORT jint JNICALL Java_com_taldatec_voice_core_Speex_getDecodeFrameSize(JNIEnv *env, jobject obj)
{
    return dec_frame_size;
}

/* Encodes one frame of the size samples of lin from offset. Returns the bytes written. */
JNIEXPORT jint JNICALL Java_com_taldatec_voice_core_Speex_encode(JNIEnv *env, jobject obj,
        jshortArray lin, jint offset, jbyteArray encoded, jint size)
{
    int room = (*env)->GetArrayLength(env, encoded);
    spx_int16_t frame[enc_frame_size > 0 ? enc_frame_size : 1];
    char out[room > 0 ? room : 1];
    int written;

    if (enc_state == NULL || size < enc_frame_size) {
        return 0;
    }
    (*env)->GetShortArrayRegion(env, lin, offset, enc_frame_size, frame);
    speex_bits_reset(&enc_bits);
    speex_encode_int(enc_state, frame, &enc_bits);
    written = speex_bits_write(&enc_bits, out, room);
    (*env)->SetByteArrayRegion(env, encoded, 0, written, (jbyte *) out);
    return written;
}

/* Decodes size bytes of encoded into lin. Returns the samples written. */
JNIEXPORT jint JNICALL Java_com_taldatec_voice_core_Speex_decode(JNIEnv *env, jobject obj,
        jbyteArray encoded, jshortArray lin, jint size)
{
    char in[size > 0 ? size : 1];
    spx_int16_t frame[dec_frame_size > 0 ? dec_frame_size : 1];

    if (dec_state == NULL || size <= 0 || (*env)->GetArrayLength(env, lin) < dec_frame_size) {
        return 0;
    }
    (*env)->GetByteArrayRegion(env, encoded, 0, size, (jbyte *) in);
    speex_bits_read_from(&dec_bits, in, size);
    if (speex_decode_int(dec_state, &dec_bits, frame) != 0) {
        return 0;
    }
    (*env)->SetShortArrayRegion(env, lin, 0, dec_frame_size, frame);
    return dec_frame_size;
}
