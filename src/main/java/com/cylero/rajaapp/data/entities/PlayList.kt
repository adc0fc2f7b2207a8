/*
 * One playlist track: display strings, a drawable ID, a raw audio resource ID and a lyrics file
 * name.
 */
package com.cylero.rajaapp.data.entities

import java.io.Serializable

data class PlayList(
	var songName: String,
	var artist: String,
	var duration: String,
	var photo: Int, var songID: Int, var songLrc: String
) : Serializable
