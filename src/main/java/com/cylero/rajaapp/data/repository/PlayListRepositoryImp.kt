/*
 * Serves a fixed, hard-coded song list through an RxJava Observable. getMusicList wraps addMusic
 * in Observable.create, so nothing runs until a subscriber attaches. Each subscription clears the
 * shared music list, refills it with the same twenty entries and emits that one list. Any
 * exception during the refill is passed to onError.
 */
package com.cylero.rajaapp.data.repository

import com.cylero.rajaapp.R
import com.cylero.rajaapp.data.entities.PlayList
import com.cylero.rajaapp.domain.repository.IPlayListRepository

import rx.Observable

class PlayListRepositoryImp : IPlayListRepository
{

	// Single backing list shared across subscriptions. The emitted value is this same instance, so
	// a later subscription clears and refills the list that earlier subscribers still hold.
	private val music: ArrayList<PlayList>
	init
	{
		music = ArrayList()
	}

	override fun getMusicList(): Observable<MutableList<PlayList>>
	{
		return Observable.create { subscriber ->
			try
			{
				// Clearing first keeps repeated subscriptions from growing the list: without it, a
				// second subscribe would emit 40 entries.
				music.clear()
				// Emits the refilled list once per subscription; no completion signal is sent
				// here.
				subscriber.onNext(addMusic())

			}
			catch (e: Exception)
			{
				subscriber.onError(e)
			}


		}
	}

	// Appends the twenty entries in display order and returns the shared list itself. Each entry
	// pairs an avatar drawable with a raw audio resource and a lyrics file name.
	private fun addMusic(): ArrayList<PlayList>
	{
		music.add(PlayList("Raja Music", "لمــــعلم ", "3:52", R.drawable.ic_avatar, R.raw.lem3alem, "bella.lrc"))
		music.add(PlayList("Raja Music", "l 7YAT L'VIRAGISTE", "2:24", R.drawable.ic_avatar, R.raw.hyat, "bella.lrc"))
		music.add(PlayList("Raja Music", " l 9ALBIPRIVE l", "3:20", R.drawable.ic_avatar, R.raw.kalbi, "bella.lrc"))
		music.add(PlayList("Raja Music", " l CONTRO CALCIO MODERNO", "2:18", R.drawable.ic_avatar, R.raw.lestasi, "bella.lrc"))
		music.add(PlayList("Raja Music", " l INTRO", "3:30", R.drawable.ic_avatar, R.raw.intro, "brise.lrc"))
		music.add(PlayList("Raja Music", " l Jamais Melina", "2:53", R.drawable.ic_avatar, R.raw.jamais, "cameleon.lrc"))
		music.add(PlayList("Raja Music", " l LA CURVA LYOMA 7ADRA", "1:46", R.drawable.ic_avatar, R.raw.lyoma, "corazon.lrc"))
		music.add(PlayList("Raja Music", " l OBRIGADO", "2:12", R.drawable.ic_avatar, R.raw.obrigado, "estcequetumaimes.lrc"))
		music.add(PlayList("Raja Music", " l OUTRO", "2:33", R.drawable.ic_avatar, R.raw.outro, "habibi.lrc"))
		music.add(PlayList("Raja Music", " l REPERTOIRE", "2:26", R.drawable.ic_avatar, R.raw.repertoire, "holasenorita.lrc"))
		music.add(PlayList("Raja Music", " l RÉPRESSION l", "1:44", R.drawable.ic_avatar, R.raw.repression, "jetepardonne.lrc"))
		music.add(PlayList("Raja Music", " l UNA PASSIONE ", "2:02", R.drawable.ic_avatar, R.raw.una, "jmetire.lrc"))
		music.add(PlayList("Raja Music", "L'EPIGRAMME", "4:42", R.drawable.ic_avatar, R.raw.eppigramme, "laissezpasser.lrc"))
		music.add(PlayList("Raja Music", "La coppa", "2:20", R.drawable.ic_avatar, R.raw.coppa, "lameme.lrc"))
		music.add(PlayList("Raja Music", "KOLCHI DIALEK A WELDI", "3:11", R.drawable.ic_avatar, R.raw.kolchi, "lepire.lrc"))
		music.add(PlayList("Raja Music", "رجاوي صوت الشعوب", "3:51", R.drawable.ic_avatar, R.raw.palestine2, "leprixapayer.lrc"))
		music.add(PlayList("Raja Music", " في بلادي ظلموني", "3:46", R.drawable.ic_avatar, R.raw.dalmouni, "dalmouni.lrc"))
		music.add(PlayList("Raja Music", "الرجاء القومي", "5:07", R.drawable.ic_avatar, R.raw.raja, "loupgarou.lrc"))
		music.add(PlayList("Raja Music", "نسهر بالليل", "2:34", R.drawable.ic_avatar, R.raw.lil, "lil.lrc"))
		music.add(PlayList("Raja Music", "رجاوي فلسطيني", "3:51", R.drawable.ic_avatar, R.raw.palestine, "palestine.lrc"))

		return music
	}
}
