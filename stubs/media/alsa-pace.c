/* Stands in for: a sound card. An ALSA playback PCM (an external plugin, which up.sh builds into
 * build/ and names in the asound.conf it writes) whose hardware pointer runs on the monotonic clock
 * from the start of the stream, at the real rate: so a write waits for room in the line's buffer as
 * on a card, a program that writes too late (or is frozen) underruns and starts again from its next
 * write, and a stop drops what was not played. What the pointer passes is kept as raw PCM in DIR, one
 * file per opened line, named TIME-PID-RATEHz-CHANNELSch-BITSbit.raw with the playing program's PID,
 * at most 32 MiB each, the newest 20 files kept.
 * asound.conf:  pcm_type.pace { lib "BUILD/libasound_module_pcm_pace.so" }
 *               pcm.!default { type pace dir "DIR" } */
#include <alsa/asoundlib.h>
#include <alsa/pcm_external.h>
#include <dirent.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/time.h>
#include <time.h>
#include <unistd.h>

#define CAP (32L * 1024 * 1024)
#define KEEP 20

typedef struct {
	snd_pcm_ioplug_t io;
	char *dir;
	FILE *out;                /* what this line played */
	long kept;                /* bytes in out */
	char *ring;               /* the line's buffer: what was written, by buffer position */
	unsigned frame;           /* bytes a frame */
	snd_pcm_uframes_t played; /* frames the pointer passed since the line was prepared */
	double start;             /* when the stream started (monotonic seconds); < 0 while stopped */
	double paused;            /* seconds played when paused; < 0 unless paused */
} pace_t;

static double now(void)
{
	struct timespec t;
	clock_gettime(CLOCK_MONOTONIC, &t);
	return t.tv_sec + t.tv_nsec / 1e9;
}

/* The pointer moves on to where the clock says, or to the end of what was written. */
static void play_to(pace_t *p, snd_pcm_uframes_t to)
{
	while (p->played < to) {
		snd_pcm_uframes_t at = p->played % p->io.buffer_size, n = to - p->played;
		if (n > p->io.buffer_size - at)
			n = p->io.buffer_size - at;
		if (p->out && p->kept < CAP) {
			long bytes = (long) (n * p->frame) < CAP - p->kept ? (long) (n * p->frame) : CAP - p->kept;
			p->kept += fwrite(p->ring + at * p->frame, 1, bytes, p->out);
			fflush(p->out);
		}
		p->played += n;
	}
}

static snd_pcm_sframes_t pace_pointer(snd_pcm_ioplug_t *io)
{
	pace_t *p = io->private_data;
	if (p->start >= 0 && p->paused < 0) {
		snd_pcm_uframes_t due = (snd_pcm_uframes_t) ((now() - p->start) * io->rate);
		play_to(p, due < io->appl_ptr ? due : io->appl_ptr);
		if (due > io->appl_ptr)
			return -EPIPE; /* ran dry: an underrun */
	}
	return p->played;
}

static int pace_start(snd_pcm_ioplug_t *io)
{
	pace_t *p = io->private_data;
	if (!io->appl_ptr)
		return -EPIPE; /* as a card, it does not start with nothing to play */
	p->start = now();
	p->paused = -1;
	return 0;
}

static int pace_stop(snd_pcm_ioplug_t *io)
{
	pace_t *p = io->private_data;
	pace_pointer(io);
	p->start = -1;
	return 0;
}

static int pace_pause(snd_pcm_ioplug_t *io, int enable)
{
	pace_t *p = io->private_data;
	if (enable) {
		pace_pointer(io);
		p->paused = (double) p->played / io->rate;
	} else {
		p->start = now() - p->paused;
		p->paused = -1;
	}
	return 0;
}

static int pace_prepare(snd_pcm_ioplug_t *io)
{
	pace_t *p = io->private_data;
	p->played = 0;
	p->start = -1;
	return 0;
}

static snd_pcm_sframes_t pace_transfer(snd_pcm_ioplug_t *io, const snd_pcm_channel_area_t *areas,
				       snd_pcm_uframes_t offset, snd_pcm_uframes_t size)
{
	pace_t *p = io->private_data;
	const char *from = (const char *) areas[0].addr + (areas[0].first + offset * areas[0].step) / 8;
	for (snd_pcm_uframes_t i = 0; i < size; i++)
		memcpy(p->ring + (io->appl_ptr + i) % io->buffer_size * p->frame, from + i * p->frame, p->frame);
	return size;
}

static int is_raw(const struct dirent *e)
{
	size_t n = strlen(e->d_name);
	return n > 4 && strcmp(e->d_name + n - 4, ".raw") == 0;
}

/* A line is opened: its buffer, and its file (the oldest files beyond the newest KEEP removed). */
static int pace_hw_params(snd_pcm_ioplug_t *io, snd_pcm_hw_params_t *params)
{
	pace_t *p = io->private_data;
	struct dirent **old;
	char path[4096], stamp[32];
	struct timeval tv;
	int bits = snd_pcm_format_physical_width(io->format), n = scandir(p->dir, &old, is_raw, alphasort);
	for (int i = 0; i < n; i++) {
		if (i < n - (KEEP - 1)) {
			snprintf(path, sizeof(path), "%s/%s", p->dir, old[i]->d_name);
			unlink(path);
		}
		free(old[i]);
	}
	if (n >= 0)
		free(old);
	p->frame = io->channels * bits / 8;
	free(p->ring);
	p->ring = calloc(io->buffer_size, p->frame);
	if (p->out)
		fclose(p->out);
	gettimeofday(&tv, NULL);
	strftime(stamp, sizeof(stamp), "%Y%m%d-%H%M%S", localtime(&tv.tv_sec));
	snprintf(path, sizeof(path), "%s/%s.%03ld-%d-%uHz-%uch-%dbit.raw", p->dir, stamp, (long) tv.tv_usec / 1000,
		 (int) getpid(), io->rate, io->channels, bits);
	p->out = fopen(path, "wb");
	p->kept = 0;
	return p->ring ? 0 : -ENOMEM;
}

static int pace_close(snd_pcm_ioplug_t *io)
{
	pace_t *p = io->private_data;
	if (p->out)
		fclose(p->out);
	free(p->ring);
	free(p->dir);
	free(p);
	return 0;
}

static const snd_pcm_ioplug_callback_t pace_callbacks = {
	.start = pace_start,
	.stop = pace_stop,
	.pointer = pace_pointer,
	.transfer = pace_transfer,
	.close = pace_close,
	.hw_params = pace_hw_params,
	.prepare = pace_prepare,
	.pause = pace_pause,
};

SND_PCM_PLUGIN_DEFINE_FUNC(pace)
{
	snd_config_iterator_t i, next;
	const char *dir = NULL;
	static const unsigned int access[] = {SND_PCM_ACCESS_RW_INTERLEAVED};
	static const unsigned int formats[] = {SND_PCM_FORMAT_S16_LE};
	pace_t *p;
	int err;

	snd_config_for_each(i, next, conf) {
		snd_config_t *n = snd_config_iterator_entry(i);
		const char *id;
		if (snd_config_get_id(n, &id) < 0 || strcmp(id, "comment") == 0 || strcmp(id, "type") == 0 || strcmp(id, "hint") == 0)
			continue;
		if (strcmp(id, "dir") == 0 && snd_config_get_string(n, &dir) >= 0)
			continue;
		SNDERR("Unknown field %s", id);
		return -EINVAL;
	}
	if (!dir || stream != SND_PCM_STREAM_PLAYBACK)
		return -EINVAL;
	p = calloc(1, sizeof(*p));
	if (!p)
		return -ENOMEM;
	p->dir = strdup(dir);
	p->start = p->paused = -1;
	p->io.version = SND_PCM_IOPLUG_VERSION;
	p->io.name = "Sound card stand-in";
	p->io.flags = SND_PCM_IOPLUG_FLAG_BOUNDARY_WA;
	p->io.callback = &pace_callbacks;
	p->io.private_data = p;
	p->io.poll_fd = -1; /* Java Sound writes without blocking, and waits between writes itself */
	if ((err = snd_pcm_ioplug_create(&p->io, name, stream, mode)) < 0) {
		free(p->dir);
		free(p);
		return err;
	}
	if ((err = snd_pcm_ioplug_set_param_list(&p->io, SND_PCM_IOPLUG_HW_ACCESS, 1, access)) < 0 ||
	    (err = snd_pcm_ioplug_set_param_list(&p->io, SND_PCM_IOPLUG_HW_FORMAT, 1, formats)) < 0 ||
	    (err = snd_pcm_ioplug_set_param_minmax(&p->io, SND_PCM_IOPLUG_HW_CHANNELS, 1, 2)) < 0 ||
	    (err = snd_pcm_ioplug_set_param_minmax(&p->io, SND_PCM_IOPLUG_HW_RATE, 8000, 192000)) < 0 ||
	    (err = snd_pcm_ioplug_set_param_minmax(&p->io, SND_PCM_IOPLUG_HW_PERIOD_BYTES, 64, 1 << 20)) < 0 ||
	    (err = snd_pcm_ioplug_set_param_minmax(&p->io, SND_PCM_IOPLUG_HW_PERIODS, 2, 1024)) < 0) {
		snd_pcm_ioplug_delete(&p->io);
		return err;
	}
	*pcmp = p->io.pcm;
	return 0;
}

SND_PCM_PLUGIN_SYMBOL(pace);
