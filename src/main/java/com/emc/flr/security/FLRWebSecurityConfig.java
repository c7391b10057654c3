/*
 * Sets up Spring Security for the web application and registers a servlet filter. The
 * AuthenticationFilter is mapped to every path by the servlet container. A stateless security
 * chain separately covers the static asset folders, index page, login path and the rest, flr and
 * flrServer trees, and permits all of them.
 */
package com.emc.flr.security;

import com.emc.flr.filters.AuthenticationFilter;

import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.web.servlet.handler.HandlerMappingIntrospector;

@Configuration
@EnableWebSecurity
public class FLRWebSecurityConfig
{
    /**
     * Spring Security looks up a bean with this exact name when it resolves string request
     * matchers against Spring MVC, so the method name matters.
     */
    @Bean
    public HandlerMappingIntrospector mvcHandlerMappingIntrospector() {
        return new HandlerMappingIntrospector();
    }

	@Bean
    public FilterRegistrationBean<AuthenticationFilter> authenticationFilter( )
    {
    	FilterRegistrationBean<AuthenticationFilter> registrationBean =
    			new FilterRegistrationBean<>( );

        registrationBean.setFilter(new AuthenticationFilter( ));
        registrationBean.addUrlPatterns( "/*" );

        return registrationBean;
    }

    @Bean
    protected SecurityFilterChain configure(HttpSecurity httpSecurity) throws Exception {
        // STATELESS stops Spring Security from creating an HTTP session. With CSRF disabled,
        // state-changing requests on this chain need no CSRF token.
        httpSecurity
        .cors( ).and( )
        .csrf( csrfConfigurer -> csrfConfigurer.disable( ) )
        .securityMatcher("/fonts/**", "/images/**", "/lib/**", "/locales/**", "/scripts/**", "/styles/**", "/templates/**", "/views/**", "/index.html", "/login", "/rest/*", "/rest/**", "/flr/**", "/flrServer/**")
        .sessionManagement( session -> session.sessionCreationPolicy( SessionCreationPolicy.STATELESS ) )
        .authorizeHttpRequests( auth -> {
            // Together the two permitAll groups repeat every path in the security matcher, so
            // requests that reach this chain are let through without a login.
            auth.requestMatchers("/fonts/**", "/images/**", "/lib/**", "/locales/**", "/scripts/**", "/styles/**", "/templates/**", "/views/**")
            .permitAll()
            .requestMatchers("/index.html", "/login", "/rest/*", "/rest/**", "/flr/**", "/flrServer/**").permitAll()
            .anyRequest()
            .authenticated();
        })
        .formLogin( )
        .and( )
        .httpBasic( );

        return httpSecurity.build( );
    }
}
