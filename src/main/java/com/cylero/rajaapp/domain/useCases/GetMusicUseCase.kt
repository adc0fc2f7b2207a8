package com.cylero.rajaapp.domain.useCases

import com.cylero.rajaapp.data.entities.PlayList
import com.cylero.rajaapp.data.repository.PlayListRepositoryImp
import com.cylero.rajaapp.domain.repository.IPlayListRepository
import rx.Observable

/**
 * Loads the playlist and wraps it as a Result: the list on success, the error on failure.
 */
class GetMusicUseCase(private val repository: IPlayListRepository = PlayListRepositoryImp()) {

    sealed class Result {
        class Success(val musicList: MutableList<PlayList>) : Result()
        class Failure(val throwable: Throwable) : Result()
    }

    /**
     * map runs before onErrorReturn, so a repository error becomes one Failure item, after which
     * the stream completes.
     */
    fun execute(): Observable<Result> =
        repository.getMusicList()
            .map<Result> { Result.Success(it) }
            .onErrorReturn { Result.Failure(it) }
}
