package com.example.nfc_app_android.nfc_reader_extensions

/**
 * The NTAG I2C products that the reader knows, as GET_VERSION tells them apart.
 */
class Ntag_Get_Version {
    /** sessionRegisterPage: the page of the session registers in sector 0. */
    enum class Prod(val sessionRegisterPage: Int) {
        /**
         * getSessionRegister reads this page, so a product added here must give its own page.
         */
        NTAG_I2C_1k_Plus(0xEC)
    }
}
