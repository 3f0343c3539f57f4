/*
 * Stand-in for the native library "jps2rin" (Java side: com.eldenia.jps2rin.JPS2RinMainActivity,
 * which calls jps2rnx with its options, one a line: -i <jps file>, -n <name>, -o <folder>, ...).
 * Decoding the receiver's binary JPS records into RINEX observation and navigation files outgrows
 * this stand-in: jps2rnx reads the options, answers 1 ("Conversion Error!" on the screen) when
 * the -i file cannot be opened, and -1 otherwise, which the screen reports as the converter not
 * being available on this device. It writes no file.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

JNIEXPORT jint JNICALL Java_com_eldenia_jps2rin_JPS2RinMainActivity_jps2rnx(JNIEnv *env, jobject o, jstring pars) {
	const char *c;
	char *opts, *line, *save, *input = NULL;
	int prevWasI = 0, rc = -1;
	FILE *f;
	if (pars == NULL)
		return 1;
	c = (*env)->GetStringUTFChars(env, pars, NULL);
	if (c == NULL)
		return 1;
	opts = strdup(c);
	(*env)->ReleaseStringUTFChars(env, pars, c);
	if (opts == NULL)
		return 1;
	for (line = strtok_r(opts, "\n", &save); line; line = strtok_r(NULL, "\n", &save)) {
		if (prevWasI && input == NULL)
			input = line;
		prevWasI = strcmp(line, "-i") == 0;
	}
	f = input ? fopen(input, "rb") : NULL;
	if (f == NULL)
		rc = 1;
	else
		fclose(f);
	free(opts);
	return rc;
}
