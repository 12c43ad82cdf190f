/*
 * Replaces an itinerary's stored clients with a given list, and renames clients through the API
 * and then locally. syncClients clears a dangling client reference on the itinerary and deletes
 * its stored clients. It then saves each given client, tied to the itinerary, once the returned
 * Single is subscribed.
 */
package app.sync

import javax.inject.Inject
import javax.inject.Singleton

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import galsatia.pgs.com.galsatia.components.database.AppDatabase
import galsatia.pgs.com.galsatia.components.network.model.ClientHolder
import galsatia.pgs.com.galsatia.components.network.model.ClientResponse
import galsatia.pgs.com.galsatia.components.network.retrofit.GalsatiaApiRequest
import galsatia.pgs.com.galsatia.model.Client
import galsatia.pgs.com.galsatia.model.Itinerary

@Singleton
class ClientSyncManager @Inject constructor(private val database: AppDatabase, private val apiRequest: GalsatiaApiRequest) {

    companion object {
        private fun saveClient(itinerary: Itinerary, clientSyncManager: ClientSyncManager, client: Client) {
            client.itinerary = itinerary
            clientSyncManager.database.clientDao.createOrUpdate(client)
        }
    }

    fun createClients(jsonClients: List<Client>, itinerary: Itinerary) = syncClients(jsonClients, itinerary)

    fun syncClients(jsonClients: List<Client>, itinerary: Itinerary): Single<List<Client>> {
        // If the referenced client is not in the new list, the reference is cleared and saved,
        // since that client is deleted below.
        if (itinerary.clientId != null) {
            var clientBelongs = false
            for (client in jsonClients) {
                if (itinerary.clientId == client.id) {
                    clientBelongs = true
                    break
                }
            }
            if (!clientBelongs) {
                itinerary.clientId = null
                database.itineraryDao.update(itinerary)
            }
        }

        // Runs at call time, before subscription, and throws if the itinerary has no id.
        database.clientDao.deleteByItinerary(itinerary.id!!)

        // An empty list saves nothing and emits an empty list.
        return Observable.fromIterable(jsonClients)
            .doOnNext { saveClient(itinerary, this, it) }
            .toList()
    }

    /**
     * Sends the updated friendlyName of a clientName to the api
     */
    fun sendClientUpdate(clientName: String, friendlyName: String, itineraryRefNumber: String): Completable {
        val clientResponse = ClientResponse(clientName, friendlyName)
        val clientHolder = ClientHolder(clientResponse)
        return apiRequest.putClient(itineraryRefNumber, clientHolder)
    }

    /**
     * Renames client in API and locally
     */
    fun renameClient(oldClientName: String, newFriendlyName: String, itineraryRefNumber: String, itineraryId: Long): Completable {

        // andThen starts the local rename only after the API call completes, so a failed request
        // leaves the local name unchanged.
        return sendClientUpdate(oldClientName, newFriendlyName, itineraryRefNumber)
            .andThen(database.clientDao.renameClientAsync(oldClientName, newFriendlyName, itineraryId))
    }

}
