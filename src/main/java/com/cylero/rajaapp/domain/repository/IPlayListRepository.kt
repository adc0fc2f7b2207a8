/*
 * Contract for a source that emits the playlist as one observable list.
 */
package com.cylero.rajaapp.domain.repository

import com.cylero.rajaapp.data.entities.PlayList
import rx.Observable

interface IPlayListRepository {
    fun getMusicList(): Observable<MutableList<PlayList>>
}
