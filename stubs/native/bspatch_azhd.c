/*
 * Stand-in for the market's native patch library libbspatch_azhd.so, which can't be had here.
 * It gives com.priravan.market.util.BSDiff its native bspatch(String[] {old, new, patch}) and does
 * the work by handing on to Debian's bspatch program. Returns bspatch's exit status, or -1 when
 * it could not be run.
 */
#include <jni.h>
#include <spawn.h>
#include <stdlib.h>
#include <string.h>
#include <sys/wait.h>

extern char **environ;

JNIEXPORT jint JNICALL Java_com_priravan_market_util_BSDiff_bspatch(JNIEnv *env, jclass cls, jobjectArray args)
{
    const char *files[3];
    jstring strings[3];
    char *argv[5];
    pid_t pid;
    int status, i;
    jint result = -1;

    if (args == NULL || (*env)->GetArrayLength(env, args) < 3) {
        return -1;
    }
    for (i = 0; i < 3; i++) {
        strings[i] = (jstring) (*env)->GetObjectArrayElement(env, args, i);
        files[i] = strings[i] == NULL ? NULL : (*env)->GetStringUTFChars(env, strings[i], NULL);
    }
    if (files[0] != NULL && files[1] != NULL && files[2] != NULL) {
        argv[0] = "bspatch";
        argv[1] = (char *) files[0];
        argv[2] = (char *) files[1];
        argv[3] = (char *) files[2];
        argv[4] = NULL;
        if (posix_spawnp(&pid, "bspatch", NULL, NULL, argv, environ) == 0
                && waitpid(pid, &status, 0) == pid && WIFEXITED(status)) {
            result = WEXITSTATUS(status);
        }
    }
    for (i = 0; i < 3; i++) {
        if (files[i] != NULL) {
            (*env)->ReleaseStringUTFChars(env, strings[i], files[i]);
        }
    }
    return result;
}
