/*
 * Turns on STOMP messaging over WebSocket and registers a single endpoint at /websocket for
 * clients to connect to.
 */
package com.callevex.carbon.web.config.websocket;

import org.springframework.context.annotation.Configuration;
import org.springframework.web.socket.config.annotation.EnableWebSocketMessageBroker;
import org.springframework.web.socket.config.annotation.StompEndpointRegistry;
import org.springframework.web.socket.config.annotation.WebSocketMessageBrokerConfigurer;

@EnableWebSocketMessageBroker
@Configuration
public class WebSocketConfig implements WebSocketMessageBrokerConfigurer {

    @Override
    public void registerStompEndpoints(StompEndpointRegistry stompEndpointRegistry) {
        // addInterceptors is given no handshake interceptors. withSockJS lets clients without
        // native WebSocket support fall back to SockJS transports on the same path.
        stompEndpointRegistry.addEndpoint("/websocket")
                .addInterceptors()
                //添加sockjs 支持
                .withSockJS();
    }
}
