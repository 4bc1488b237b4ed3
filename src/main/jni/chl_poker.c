/*
 * chl_poker: the native odds library that games.java declares.
 *
 * A card is bit face + 13*suit of a 64-bit mask, face 0 = ace .. 12 = king (see cards.java).
 * Game type 0 is Hold'em (two cards a hand, best five of seven), 1 is Omaha (four cards a hand,
 * exactly two of them with exactly three board cards). Counts reach the Java arrays only when a
 * run finishes: a cancelled run leaves them at 0.
 */
#include <jni.h>
#include <stdint.h>
#include <time.h>

typedef uint64_t u64;

#define BOARD_CARDS 5
#define PROGRESS_STEP 1024

/* Rank bits of one suit: 2 = bit 0 .. king = bit 11, ace = bit 12. */
static unsigned suit_ranks(u64 cards, int suit)
{
	unsigned faces = (unsigned)(cards >> (13 * suit)) & 0x1fff;
	return (faces >> 1) | ((faces & 1) << 12);
}

/* The rank of the top card of the best straight in ranks, or -1. The ace also plays low. */
static int straight_high(unsigned ranks)
{
	unsigned m = (ranks << 1) | ((ranks >> 12) & 1);
	for (int top = 13; top >= 4; top--)
		if (((m >> (top - 4)) & 0x1f) == 0x1f)
			return top - 1;
	return -1;
}

/* A comparable score: the category, then five rank nibbles, the nfirst highest of first and
 * after them the nrest highest of rest that were not taken yet. */
static int score(int category, unsigned first, int nfirst, unsigned rest, int nrest)
{
	int s = category, n = 0;
	for (int r = 12; r >= 0 && nfirst > 0; r--)
		if ((first >> r) & 1) { s = (s << 4) | r; n++; nfirst--; rest &= ~(1u << r); }
	for (int r = 12; r >= 0 && nrest > 0; r--)
		if ((rest >> r) & 1) { s = (s << 4) | r; n++; nrest--; }
	return s << (4 * (5 - n));
}

/* The best five-card hand within cards (five to seven of them); higher is better. */
static int eval_hand(u64 cards)
{
	unsigned suits[4], all = 0, pairs = 0, trips = 0, quads = 0, flush = 0;
	for (int s = 0; s < 4; s++) {
		suits[s] = suit_ranks(cards, s);
		all |= suits[s];
	}
	for (int r = 0; r < 13; r++) {
		int n = ((suits[0] >> r) & 1) + ((suits[1] >> r) & 1) + ((suits[2] >> r) & 1) + ((suits[3] >> r) & 1);
		if (n == 4) quads |= 1u << r;
		else if (n == 3) trips |= 1u << r;
		else if (n == 2) pairs |= 1u << r;
	}
	for (int s = 0; s < 4; s++) {
		if (__builtin_popcount(suits[s]) >= 5) {
			int high = straight_high(suits[s]);
			if (high >= 0) return score(8, 1u << high, 1, 0, 0);
			flush = suits[s];
		}
	}
	if (quads) return score(7, quads, 1, all, 1);
	if (trips && (__builtin_popcount(trips) > 1 || pairs)) return score(6, trips, 1, trips | pairs, 1);
	if (flush) return score(5, flush, 5, 0, 0);
	int high = straight_high(all);
	if (high >= 0) return score(4, 1u << high, 1, 0, 0);
	if (trips) return score(3, trips, 1, all, 2);
	if (__builtin_popcount(pairs) >= 2) return score(2, pairs, 2, all, 1);
	if (pairs) return score(1, pairs, 1, all, 3);
	return score(0, all, 5, 0, 0);
}

static int card_list(u64 cards, u64 *out)
{
	int n = 0;
	for (int c = 0; c < 52; c++)
		if ((cards >> c) & 1) out[n++] = 1ULL << c;
	return n;
}

/* Omaha: the best of every two hand cards with every three board cards. */
static int eval_omaha(u64 hand, u64 board)
{
	u64 h[4], b[BOARD_CARDS];
	int nh = card_list(hand, h), nb = card_list(board, b), best = -1;
	for (int i = 0; i < nh; i++)
		for (int j = i + 1; j < nh; j++)
			for (int x = 0; x < nb; x++)
				for (int y = x + 1; y < nb; y++)
					for (int z = y + 1; z < nb; z++) {
						int v = eval_hand(h[i] | h[j] | b[x] | b[y] | b[z]);
						if (v > best) best = v;
					}
	return best;
}

static int eval_player(int game, u64 hand, u64 board)
{
	return game == 1 ? eval_omaha(hand, board) : eval_hand(hand | board);
}

/* Scores every player into scores; returns the best score and how many players share it. */
static int showdown(int game, int players, const u64 *hands, u64 board, int *scores, int *sharing)
{
	int best = -1;
	*sharing = 0;
	for (int i = 0; i < players; i++) {
		scores[i] = eval_player(game, hands[i], board);
		if (scores[i] > best) { best = scores[i]; *sharing = 1; }
		else if (scores[i] == best) (*sharing)++;
	}
	return best;
}

/* The index of the single best hand, or -1 when several share it. */
static int sole_winner(int game, int players, const u64 *hands, u64 board)
{
	int scores[9], sharing, best = showdown(game, players, hands, board, scores, &sharing);
	for (int i = 0; sharing == 1 && i < players; i++)
		if (scores[i] == best) return i;
	return -1;
}

typedef struct {
	JNIEnv *env;
	jobject game_object;
	jmethodID progress;
	int game, players, cancelled;
	u64 hands[9], board, used;
	int need[10]; /* missing cards: the board's, then each hand's */
	long long done, total;
	jlong win[9], tie[9], lose[9];
} run;

/* Calls games.progress_callback; it answers false once the task is cancelled. */
static void report(run *r)
{
	if (!(*r->env)->CallBooleanMethod(r->env, r->game_object, r->progress, (jint)r->done, (jint)r->total))
		r->cancelled = 1;
}

static void count_deal(run *r, const u64 *hands, u64 board)
{
	int scores[9], sharing, best = showdown(r->game, r->players, hands, board, scores, &sharing);
	for (int i = 0; i < r->players; i++) {
		if (scores[i] < best) r->lose[i]++;
		else if (sharing == 1) r->win[i]++;
		else r->tie[i]++;
	}
	if (++r->done % PROGRESS_STEP == 0) report(r);
}

static void deal_level(run *r, int level);

/* Deals k more cards, each above from, to the board (level 0) or to hand level - 1. */
static void deal_cards(run *r, int level, int k, int from)
{
	if (k == 0) { deal_level(r, level + 1); return; }
	u64 *slot = level == 0 ? &r->board : &r->hands[level - 1];
	for (int c = from; c < 52 && !r->cancelled; c++) {
		u64 bit = 1ULL << c;
		if (r->used & bit) continue;
		r->used |= bit; *slot |= bit;
		deal_cards(r, level, k - 1, c + 1);
		r->used &= ~bit; *slot &= ~bit;
	}
}

static void deal_level(run *r, int level)
{
	if (level > r->players) count_deal(r, r->hands, r->board);
	else deal_cards(r, level, r->need[level], 0);
}

static u64 random_next(u64 *state)
{
	*state ^= *state << 13;
	*state ^= *state >> 7;
	*state ^= *state << 17;
	return *state;
}

static void sample(run *r, long long samples)
{
	int avail[52], navail = 0, missing = 0;
	for (int c = 0; c < 52; c++)
		if (!((r->used >> c) & 1)) avail[navail++] = c;
	for (int l = 0; l <= r->players; l++) missing += r->need[l];
	u64 state = (u64)time(NULL) * 0x9E3779B97F4A7C15ULL ^ (u64)clock() ^ (u64)(uintptr_t)&state;
	if (state == 0) state = 1;
	while (r->done < samples && !r->cancelled) {
		/* A partial shuffle puts a fresh random card in each position that is dealt. */
		for (int j = 0; j < missing; j++) {
			int k = j + (int)(random_next(&state) % (u64)(navail - j));
			int t = avail[j]; avail[j] = avail[k]; avail[k] = t;
		}
		u64 board = r->board, hands[9];
		int next = 0;
		for (int k = 0; k < r->need[0]; k++) board |= 1ULL << avail[next++];
		for (int i = 0; i < r->players; i++) {
			hands[i] = r->hands[i];
			for (int k = 0; k < r->need[i + 1]; k++) hands[i] |= 1ULL << avail[next++];
		}
		count_deal(r, hands, board);
	}
}

/* Unseen cards that, as the next board card, make a player the sole winner who is not now. */
static void find_outs(run *r, jlong *outs)
{
	int now = sole_winner(r->game, r->players, r->hands, r->board);
	for (int c = 0; c < 52; c++) {
		u64 bit = 1ULL << c;
		if (r->used & bit) continue;
		int next = sole_winner(r->game, r->players, r->hands, r->board | bit);
		if (next >= 0 && next != now) outs[next] |= (jlong)bit;
	}
}

static jboolean calculate(JNIEnv *env, jobject obj, jlong gameType, jlong numPlayers, jlongArray inputHands,
		jlong inputBoard, jlong inputDiscard, jlongArray winCount, jlongArray tieCount, jlongArray loseCount,
		jlongArray playersOuts, jlong total, int bruteForce)
{
	run r = {0};
	jclass cls = (*env)->GetObjectClass(env, obj);
	r.env = env;
	r.game_object = obj;
	r.progress = (*env)->GetMethodID(env, cls, "progress_callback", "(II)Z");
	r.game = (int)gameType;
	r.players = (int)numPlayers;
	r.board = (u64)inputBoard;
	r.used = (u64)inputBoard | (u64)inputDiscard;
	(*env)->GetLongArrayRegion(env, inputHands, 0, r.players, (jlong *)r.hands);

	int perHand = r.game == 1 ? 4 : 2, complete = 1;
	r.need[0] = BOARD_CARDS - __builtin_popcountll(r.board);
	for (int i = 0; i < r.players; i++) {
		r.used |= r.hands[i];
		r.need[i + 1] = perHand - __builtin_popcountll(r.hands[i]);
		if (r.need[i + 1] != 0) complete = 0;
	}
	r.total = total;

	report(&r);
	if (bruteForce) deal_level(&r, 0);
	else sample(&r, total);
	if (r.cancelled) return JNI_FALSE;
	report(&r);
	if (r.cancelled) return JNI_FALSE;

	jlong outs[9] = {0};
	int boardCards = __builtin_popcountll(r.board);
	jboolean wantOuts = (*env)->GetBooleanField(env, obj, (*env)->GetFieldID(env, cls, "calculateOuts", "Z"));
	if (wantOuts && complete && (boardCards == 3 || boardCards == 4))
		find_outs(&r, outs);

	(*env)->SetLongArrayRegion(env, winCount, 0, r.players, r.win);
	(*env)->SetLongArrayRegion(env, tieCount, 0, r.players, r.tie);
	(*env)->SetLongArrayRegion(env, loseCount, 0, r.players, r.lose);
	(*env)->SetLongArrayRegion(env, playersOuts, 0, r.players, outs);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_lanneren_pokerodds_games_calculateBruteForce(JNIEnv *env, jobject obj,
		jlong gameType, jlong numPlayers, jlongArray inputHands, jlong inputBoard, jlong inputDiscard,
		jlongArray winCount, jlongArray tieCount, jlongArray loseCount, jlongArray playersOuts,
		jlong numberOfPossibleHands)
{
	return calculate(env, obj, gameType, numPlayers, inputHands, inputBoard, inputDiscard,
			winCount, tieCount, loseCount, playersOuts, numberOfPossibleHands, 1);
}

JNIEXPORT jboolean JNICALL Java_com_lanneren_pokerodds_games_calculateMonteCarlo(JNIEnv *env, jobject obj,
		jlong gameType, jlong numPlayers, jlongArray inputHands, jlong inputBoard, jlong inputDiscard,
		jlongArray winCount, jlongArray tieCount, jlongArray loseCount, jlongArray playersOuts,
		jlong numSamples)
{
	return calculate(env, obj, gameType, numPlayers, inputHands, inputBoard, inputDiscard,
			winCount, tieCount, loseCount, playersOuts, numSamples, 0);
}
