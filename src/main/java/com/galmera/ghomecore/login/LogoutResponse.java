package com.galmera.ghomecore.login;

/**
 * Target for the /fh/account/logout reply; the reply carries nothing the client reads.
 */
public class LogoutResponse {
}
