/*
 * Declares the Retrofit contract the terminal SDK uses to reach its backend for purchases,
 * authorizations and captures, refunds, voids and reversals, QR payments, routing, products,
 * invoices, reconciliation, token refresh and the proxy room. Retrofit builds the implementation
 * at runtime. It resolves each relative path against the client's base URL, serializes @Body
 * arguments through the configured converter and decodes the reply into the declared return type.
 * Many endpoints appear twice: once decoded into a DTO, and once as a Raw variant returning the
 * unread ResponseBody so the caller can parse it. Both variants share the HTTP verb and path, so a
 * path change must be made in each. Every method carries @Authenticated, and all but
 * refreshTokenCall are suspend functions that throw an HttpException on a non-2xx status instead
 * of returning.
 */
package io.weldaria.terminalsdk.data.remote

import io.weldaria.softpos.data.remote.HealthCheckServiceApi
import io.weldaria.terminalsdk.data.dto.AuthorizeResponse
import io.weldaria.terminalsdk.data.dto.BatchCaptureResponse
import io.weldaria.terminalsdk.data.dto.CaptureAuthorization
import io.weldaria.terminalsdk.data.dto.CaptureResponse
import io.weldaria.terminalsdk.data.dto.Confirmation
import io.weldaria.terminalsdk.data.dto.Confirmed
import io.weldaria.terminalsdk.data.dto.CreateInvoiceParams
import io.weldaria.terminalsdk.data.dto.CreateInvoiceResponse
import io.weldaria.terminalsdk.data.dto.CreateProductParams
import io.weldaria.terminalsdk.data.dto.DccInquireRequest
import io.weldaria.terminalsdk.data.dto.DccInquireResponse
import io.weldaria.terminalsdk.data.dto.GeneratedQRCode
import io.weldaria.terminalsdk.data.dto.GetAllProductsResponse
import io.weldaria.terminalsdk.data.dto.GetIntentDetails
import io.weldaria.terminalsdk.data.dto.GetInvoiceListResponse
import io.weldaria.terminalsdk.data.dto.GetInvoiceResponse
import io.weldaria.terminalsdk.data.dto.ID2
import io.weldaria.terminalsdk.data.dto.IncrementAuthorization
import io.weldaria.terminalsdk.data.dto.IncrementAuthorization2
import io.weldaria.terminalsdk.data.dto.IncrementResponse
import io.weldaria.terminalsdk.data.dto.InstallmentsIntent
import io.weldaria.terminalsdk.data.dto.IntentResponseTurkey
import io.weldaria.terminalsdk.data.dto.IntentsListResponse
import io.weldaria.terminalsdk.data.dto.PendingTransactionTotal
import io.weldaria.terminalsdk.data.dto.Product
import io.weldaria.terminalsdk.data.dto.ProxyRoomResponse
import io.weldaria.terminalsdk.data.dto.PurchaseResponse
import io.weldaria.terminalsdk.data.dto.PurchaseWithTokenization
import io.weldaria.terminalsdk.data.dto.QrCancelRequest
import io.weldaria.terminalsdk.data.dto.QrRefundRequest
import io.weldaria.terminalsdk.data.dto.QrStatusEnvelope
import io.weldaria.terminalsdk.data.dto.QrStatusRequest
import io.weldaria.terminalsdk.data.dto.ReaderAuth
import io.weldaria.terminalsdk.data.dto.ReceiptsResponse
import io.weldaria.terminalsdk.data.dto.ReconciliationListResponse
import io.weldaria.terminalsdk.data.dto.ReconciliationReceiptsResponse
import io.weldaria.terminalsdk.data.dto.ReconciliationResponse
import io.weldaria.terminalsdk.data.dto.RefundResponse
import io.weldaria.terminalsdk.data.dto.RefundTransaction
import io.weldaria.terminalsdk.data.dto.RefundTransaction2
import io.weldaria.terminalsdk.data.dto.RefundWithoutTap
import io.weldaria.terminalsdk.data.dto.ReverseResponse
import io.weldaria.terminalsdk.data.dto.RoutingExecuteRequest
import io.weldaria.terminalsdk.data.dto.RoutingProfile
import io.weldaria.terminalsdk.data.dto.RoutingRequest
import io.weldaria.terminalsdk.data.dto.RoutingResponse
import io.weldaria.terminalsdk.data.dto.SendIntent
import io.weldaria.terminalsdk.data.dto.SendTransaction
import io.weldaria.terminalsdk.data.dto.SendTransactionVoid
import io.weldaria.terminalsdk.data.dto.SendTransactionVoid2
import io.weldaria.terminalsdk.data.dto.SendVoid2
import io.weldaria.terminalsdk.data.dto.ShareInvoiceParams
import io.weldaria.terminalsdk.data.dto.ShareReceiptParams
import io.weldaria.terminalsdk.data.dto.TerminalGetWebsocketConnectionDto
import io.weldaria.terminalsdk.data.dto.TerminalSDKQRCode
import io.weldaria.terminalsdk.data.dto.TerminalSDKQRCodeVoid
import io.weldaria.terminalsdk.data.dto.TipTransactionDto
import io.weldaria.terminalsdk.data.dto.TipTransactionDto2
import io.weldaria.terminalsdk.data.dto.TransactionResponse
import io.weldaria.terminalsdk.data.dto.TransactionResponseTurkey
import io.weldaria.terminalsdk.data.dto.TransactionResponseUSA
import io.weldaria.terminalsdk.data.dto.UUID
import io.weldaria.terminalsdk.data.dto.V2TerminalSDKVoid
import io.weldaria.terminalsdk.data.dto.VoidAuthorizationResponse

import kotlinx.serialization.json.JsonElement

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Extends HealthCheckServiceApi, so a single Retrofit-created instance of this interface also
 * exposes the health-check endpoints declared there alongside the calls below.
 */
interface TransactionServiceApi: HealthCheckServiceApi {

    /**
     * Decodes the cancel reply as a PurchaseResponse, while cancelTransactionRaw below posts the
     * same ID2 body to the same path and returns the body undecoded.
     */
    @Authenticated
    @POST("terminals/v1/transactions/cencel")
    suspend fun cancelTransaction(
        @Body cancelTransactionBody: ID2
    ): PurchaseResponse

    @Authenticated
    @POST("terminals/v1/transactions/cencel")
    suspend fun cancelTransactionRaw(
        @Body cancelTransactionBody: ID2
    ): ResponseBody

    /**
     * This is the v2 intent-based authorization, taking a SendIntent and returning
     * AuthorizeResponse. It is separate from the v1 authorize further down, which takes a
     * SendTransaction and returns TransactionResponseUSA.
     */
    @Authenticated
    @POST("terminals/v2/intents/authorization")
    suspend fun authorize2(
        @Body sendTransactionBody: SendIntent
    ): AuthorizeResponse

    @Authenticated
    @POST("terminals/v2/intents/authorization")
    suspend fun authorize2Raw(
        @Body sendTransactionBody: SendIntent
    ): ResponseBody


    /**
     * Three methods post a CaptureAuthorization to this same capture path and differ only in how
     * the reply is read: as IncrementResponse here, as raw bytes, or as CaptureResponse. Choosing
     * among them picks a response shape, not a different server operation.
     */
    @Authenticated
    @POST("terminals/v2/intents/capture")
    suspend fun captureAuthorization2(
        @Body captureAuth: CaptureAuthorization
    ): IncrementResponse

    @Authenticated
    @POST("terminals/v2/intents/capture")
    suspend fun captureAuthorizationRaw(
        @Body captureAuth: CaptureAuthorization
    ): ResponseBody

    @Authenticated
    @POST("terminals/v2/intents/capture")
    suspend fun captureAuthorization(
        @Body captureAuth: CaptureAuthorization
    ): CaptureResponse


    @Authenticated
    @POST("terminals/v1/products")
    suspend fun createProduct(@Body params: CreateProductParams): Product

    /**
     * Page and limit are plain Ints, so both are always written into the query string, unlike the
     * nullable filters of getTransactions.
     */
    @Authenticated
    @GET("terminals/v1/products")
    suspend fun getAllProducts(
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): GetAllProductsResponse

    /**
     * A Unit return makes Retrofit discard the reply body, so only the HTTP status decides between
     * returning normally and throwing.
     */
    @Authenticated
    @DELETE("terminals/v1/products/{product_id}")
    suspend fun deleteProduct(@Path("product_id") productId: String): Unit

    @Authenticated
    @POST("terminals/v1/invoices")
    suspend fun createInvoice(@Body params: CreateInvoiceParams): CreateInvoiceResponse

    @Authenticated
    @GET("terminals/v1/invoices")
    suspend fun getInvoiceList(
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): GetInvoiceListResponse

    @Authenticated
    @GET("terminals/v1/invoices/{invoice_id}")
    suspend fun getInvoice(@Path("invoice_id") invoiceId: String): GetInvoiceResponse

    /**
     * Like deleteProduct, nothing is read from the reply here or in shareReceipt; success is
     * judged by status alone.
     */
    @Authenticated
    @POST("terminals/v1/invoices/share-invoice")
    suspend fun shareInvoice(@Body params: ShareInvoiceParams): Unit

    @Authenticated
    @POST("terminals/v1/share-receipt")
    suspend fun shareReceipt(@Body params: ShareReceiptParams): Unit


    @Authenticated
    @POST("terminals/v2/dcc-inquire")
    suspend fun dccInquire(@Body dccInquireRequest: DccInquireRequest): DccInquireResponse

    /**
     * Despite the name, this posts to the fast_refund path with a SendIntent, the same body type
     * used for v2 purchase and authorization. openRefundRaw below returns the same reply
     * undecoded.
     */
    @Authenticated
    @POST("terminals/v2/intents/fast_refund")
    suspend fun openRefund(@Body refundTransactionBody: SendIntent): RefundResponse

    @Authenticated
    @POST("terminals/v2/intents/fast_refund")
    suspend fun openRefundRaw(@Body refundTransactionBody: SendIntent): ResponseBody




    @Authenticated
    @POST("terminals/v1/authorization")
    suspend fun authorize(@Body sendTransactionBody: SendTransaction): TransactionResponseUSA

    /**
     * Sends no body; Retrofit issues the POST with an empty request body, as it also does for
     * reconcile, refreshToken and createProxyRoom.
     */
    @Authenticated
    @POST("terminals/v1/batch/capture")
    suspend fun batchCapture(): BatchCaptureResponse

    /**
     * With no declared return type the result is Unit, so the reply body is ignored and only the
     * status matters.
     */
    @Authenticated
    @POST("terminals/v1/disconnect")
    suspend fun disconnect()

    @Authenticated
    @POST("terminals/v1/transactions/")
    suspend fun sendTransaction(@Body sendTransactionBody: SendTransaction): TransactionResponse

    @Authenticated
    @POST("terminals/v2/intents/purchase")
    suspend fun sendTransaction2(@Body sendTransactionBody: SendIntent): PurchaseResponse

    @Authenticated
    @POST("terminals/v2/intents/purchase")
    suspend fun sendTransaction2Raw(@Body sendTransactionBody: SendIntent): ResponseBody

    /**
     * The uuid argument fills the {uuid} path segment while the Confirmation travels as the JSON
     * body; the reply is decoded as Confirmed.
     */
    @Authenticated
    @POST("terminals/v1/transactions/{uuid}/confirmation")
    suspend fun sendConfirmation(
        @Path("uuid") uuid: String,
        @Body confirmation: Confirmation
    ): Confirmed

    @Authenticated
    @POST("terminals/v1/transactions/refund")
    suspend fun refundTransaction(@Body refundTransactionBody: RefundTransaction): TransactionResponse

    @Authenticated
    @POST("terminals/v2/intents/refund")
    suspend fun refundTransaction2(@Body refundTransactionBody: RefundTransaction2): RefundResponse

    @Authenticated
    @POST("terminals/v2/intents/refund")
    suspend fun refundTransaction2Raw(@Body refundTransactionBody: RefundTransaction2): ResponseBody

    @Authenticated
    @POST("terminals/v2/generate-qrcode")
    suspend fun generateQrCode(@Body qrCodeRequest: TerminalSDKQRCode): GeneratedQRCode

    /**
     * Only a Raw form exists for refund-without-tap, as for purchase-with-tokenization further
     * down, so callers always decode these replies themselves.
     */
    @Authenticated
    @POST("terminals/v2/intents/refund-without-tap")
    suspend fun refundWithoutTapRaw(@Body refundWithoutTapBody: RefundWithoutTap): ResponseBody

    @Authenticated
    @POST("terminals/v2/intents/installments")
    suspend fun sendInstallments(@Body sendTransactionBody: InstallmentsIntent): PurchaseResponse

    @Authenticated
    @POST("terminals/v2/intents/installments")
    suspend fun sendInstallmentsRaw(@Body sendTransactionBody: InstallmentsIntent): ResponseBody

    @Authenticated
    @GET("terminals/v2/profile")
    suspend fun getRoutingProfile(): RoutingProfile

    @Authenticated
    @GET("terminals/v2/profile")
    suspend fun getRoutingProfileRaw(): ResponseBody

    /**
     * Nothing here ties this lookup to routingExecute or routingInstallments, which take a
     * RoutingExecuteRequest instead; each is an independent POST and any ordering between them is
     * left to the caller.
     */
    @Authenticated
    @POST("terminals/v2/intents/routing")
    suspend fun routingLookup(@Body routingRequest: RoutingRequest): RoutingResponse

    @Authenticated
    @POST("terminals/v2/intents/routing/execute")
    suspend fun routingExecute(@Body routingExecuteRequest: RoutingExecuteRequest): PurchaseResponse

    @Authenticated
    @POST("terminals/v2/intents/routing/execute")
    suspend fun routingExecuteRaw(@Body routingExecuteRequest: RoutingExecuteRequest): ResponseBody

    @Authenticated
    @POST("terminals/v2/intents/routing/installments")
    suspend fun routingInstallments(@Body routingExecuteRequest: RoutingExecuteRequest): PurchaseResponse

    @Authenticated
    @POST("terminals/v2/intents/routing/installments")
    suspend fun routingInstallmentsRaw(@Body routingExecuteRequest: RoutingExecuteRequest): ResponseBody

    /**
     * qrStatus and qrRefund decode into QrStatusEnvelope, whereas qrCancel and qrVoid return a
     * bare JsonElement, leaving the caller to walk the JSON tree.
     */
    @Authenticated
    @POST("terminals/v2/qr-status")
    suspend fun qrStatus(@Body qrStatusRequest: QrStatusRequest): QrStatusEnvelope

    @Authenticated
    @POST("terminals/v2/qr-cancel")
    suspend fun qrCancel(@Body qrCancelRequest: QrCancelRequest): JsonElement

    @Authenticated
    @POST("terminals/v2/qr-refund")
    suspend fun qrRefund(@Body qrRefundRequest: QrRefundRequest): QrStatusEnvelope

    @Authenticated
    @POST("terminals/v2/qr-void")
    suspend fun qrVoid(@Body qrVoidRequest: TerminalSDKQRCodeVoid): JsonElement

    /**
     * reverseIntent and reverseTransaction both post an ID2 and decode a ReverseResponse, but
     * target the intents and transactions reverse paths respectively.
     */
    @Authenticated
    @POST("terminals/v2/intents/reverse")
    suspend fun reverseIntent(
        @Body reverseTransactionBody: ID2
    ): ReverseResponse

    /**
     * The v2 increment takes IncrementAuthorization2 and returns IncrementResponse. The v1
     * incrementAuthorization below uses a different body type and returns TransactionResponseUSA.
     */
    @Authenticated
    @POST("terminals/v2/intents/increment")
    suspend fun incrementAuthorization2(
        @Body incrementAuth: IncrementAuthorization2
    ): IncrementResponse

    @Authenticated
    @POST("terminals/v2/intents/increment")
    suspend fun incrementAuthorization2Raw(
        @Body incrementAuth: IncrementAuthorization2
    ): ResponseBody

    @Authenticated
    @POST("terminals/v1/increment")
    suspend fun incrementAuthorization(
        @Body incrementAuth: IncrementAuthorization
    ): TransactionResponseUSA

    @Authenticated
    @POST("terminals/v2/intents/purchase-with-tokenization")
    suspend fun purchaseWithTokenizationRaw(
        @Body purchaseWithTokenizationBody: PurchaseWithTokenization
    ): ResponseBody


    @Authenticated
    @POST("terminals/v2/transactions/reverse")
    suspend fun reverseTransaction(
        @Body reverseTransactionBody: ID2
    ): ReverseResponse

    /**
     * void2, transactionVoid2 and refundVoid2 all post to this v2 void path with different body
     * and response types, so the body shape is what tells the requests apart on the server.
     */
    @Authenticated
    @POST("terminals/v2/intents/void/")
    suspend fun void2(@Body sendVoidBody: V2TerminalSDKVoid): VoidAuthorizationResponse

    @Authenticated
    @POST("terminals/v2/intents/void/")
    suspend fun void2Raw(@Body sendVoidBody: V2TerminalSDKVoid): ResponseBody

    /**
     * void_, transactionVoid and refundVoid share this v1 void path in the same way the v2 trio
     * shares theirs.
     */
    @Authenticated
    @POST("terminals/v1/void/")
    suspend fun void_(@Body sendVoidBody: SendVoid2): TransactionResponseUSA

    /**
     * This is the one non-suspend method. It returns a Retrofit Call that sends nothing until
     * execute() or enqueue() is invoked, so the refresh can run outside a coroutine. A Call object
     * may be executed only once; clone() is needed to repeat it. refreshToken below hits the same
     * path as a suspend call.
     */
    @Authenticated
    @POST("terminals/v1/refresh")
    fun refreshTokenCall(): Call<ReaderAuth>

    @Authenticated
    @POST("terminals/v1/refresh")
    suspend fun refreshToken(): ReaderAuth

    @Authenticated
    @GET("terminals/v1/transactions/{transactionUuid}")
    suspend fun getTransaction(@Path("transactionUuid") transactionUuid: String): ReceiptsResponse

    /**
     * The Kotlin parameter is named transactionUuid, but Retrofit substitutes it into the
     * {externalId} segment. The caller must therefore pass the identifier the v2 intents path
     * expects.
     */
    @Authenticated
    @GET("terminals/v2/intents/{externalId}")
    suspend fun getTransaction2(@Path("externalId") transactionUuid: String): GetIntentDetails


    /**
     * Looks a transaction up by the value placed in the {rrn} segment and decodes only the UUID
     * DTO, not a full transaction.
     */
    @Authenticated
    @GET("terminals/v1/transactions/lookup/{rrn}")
    suspend fun getTransactionLookup(
        @Path("rrn") transactionRRN: String
    ): UUID


    @Authenticated
    @GET("terminals/v1/transactions/")
    suspend fun getTransactions(
        @Query("page") page: String? = null,
        @Query("limit") limit: String? = null,
        @Query("is_reconciled") isReconciled: String? = null,
        @Query("date") date: String? = null,
        @Query("from") from: String? = null,
        @Query("to") to: String? = null,
        @Query("customer_reference_number") customerReferenceNumber: String? = null
    ): IntentsListResponse

    /**
     * The same null-omission rule applies, with status, has_qr, is_refunded and is_reversed
     * filters added. Status sits second, so the parameter order does not line up with
     * getTransactions and positional callers cannot reuse argument lists between the two.
     */
    @Authenticated
    @GET("terminals/v2/intents/")
    suspend fun getTransactions2(
        @Query("page") page: String? = null,
        @Query("status") status: String? = null,
        @Query("limit") limit: String? = null,
        @Query("is_reconciled") isReconciled: String? = null,
        @Query("has_qr") hasQr: String? = null,
        @Query("is_refunded") isRefunded: String? = null,
        @Query("is_reversed") isReversed: String? = null,
        @Query("from") from: String? = null,
        @Query("to") to: String? = null,
        @Query("customer_reference_number") customerReferenceNumber: String? = null
    ): IntentsListResponse


    @Authenticated
    @GET("terminals/v1/reconciliations/{uuid}")
    suspend fun getReconciliation(
        @Path("uuid") uuid: String
    ): ReconciliationResponse

    /**
     * Page and limit are nullable but have no default, so every call must pass them explicitly,
     * using null to drop one from the query; from and to may simply be omitted.
     */
    @Authenticated
    @GET("terminals/v1/reconciliations")
    suspend fun getReconciliations(
        @Query("page") page: String?,
        @Query("limit") limit: String?,
        @Query("from") from: String? = null,
        @Query("to") to: String? = null,
    ): ReconciliationListResponse

    @Authenticated
    @GET("terminals/v1/pendingTransactions/total")
    suspend fun getPendingTransactionsTotal(): PendingTransactionTotal

    /**
     * Triggers a reconciliation and decodes a ReconciliationReceiptsResponse, a different shape
     * from the ReconciliationResponse that getReconciliation returns for a single uuid.
     */
    @Authenticated
    @POST("terminals/v1/reconciliations")
    suspend fun reconcile(): ReconciliationReceiptsResponse

    /**
     * The v1 edit takes TipTransactionDto and returns TransactionResponse. The v2 edit below takes
     * TipTransactionDto2 and also has a Raw form.
     */
    @Authenticated
    @POST("terminals/v1/edit")
    suspend fun tipTransaction(@Body tipTransactionDto: TipTransactionDto): TransactionResponse

    @Authenticated
    @POST("terminals/v2/intents/edit")
    suspend fun tipTransaction2(@Body tipTransactionDto: TipTransactionDto2): PurchaseResponse

    @Authenticated
    @POST("terminals/v2/intents/edit")
    suspend fun tipTransaction2Raw(@Body tipTransactionDto: TipTransactionDto2): ResponseBody

    /**
     * transactionVoid2 and refundVoid2 share path, body type and response type, so they send
     * identical requests at the HTTP level and only the calling code distinguishes them. The same
     * holds for transactionVoid and refundVoid on the v1 path.
     */
    @Authenticated
    @POST("terminals/v2/intents/void/")
    suspend fun transactionVoid2(@Body sendTransactionBody: SendTransactionVoid2): IntentResponseTurkey

    @Authenticated
    @POST("terminals/v1/void/")
    suspend fun transactionVoid(@Body sendTransactionBody: SendTransactionVoid): TransactionResponseTurkey

    @Authenticated
    @POST("terminals/v2/intents/void/")
    suspend fun refundVoid2(@Body sendTransactionBody: SendTransactionVoid2): IntentResponseTurkey

    @Authenticated
    @POST("terminals/v1/void/")
    suspend fun refundVoid(@Body sendTransactionBody: SendTransactionVoid): TransactionResponseTurkey

    /**
     * The proxy room path serves two verbs. GET returns websocket connection details as
     * TerminalGetWebsocketConnectionDto, and POST with no body returns a ProxyRoomResponse.
     */
    @Authenticated
    @GET("terminals/v1/proxy/room")
    suspend fun getWebsocketConnection(): TerminalGetWebsocketConnectionDto

    @Authenticated
    @POST("terminals/v1/proxy/room")
    suspend fun createProxyRoom(): ProxyRoomResponse


}
