/*
 * Declares an NfcReader whose instances each hold nullable scope, listener, mock card and dialog
 * state, while one mock card list is shared by all instances through the companion object.
 */
package io.weldaria.softpos.kernelsdk.nfcreaders.readers

import androidx.appcompat.app.AlertDialog
import io.weldaria.softpos.kernelsdk.nfcreaders.CardListener
import io.weldaria.softpos.kernelsdk.nfcreaders.NfcReader
import io.weldaria.softpos.kernelsdk.nfcreaders.readers.mockcards.IMockCard
import kotlinx.coroutines.CoroutineScope

class MockReader : NfcReader {

  override lateinit var readerName: String

  private var scope: CoroutineScope? = null
  private var listener: CardListener? = null
  private var mockCard: IMockCard? = null
  private var dialog: AlertDialog? = null

  companion object {
    /**
     * Every MockReader instance shares this list, and reading it before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mockCards: List<IMockCard>
  }

}
