/*
 * Supplies Spring Data auditing with the current user's id, taken from ShiroKit, for the creator
 * and modifier fields.
 */
package com.callevex.carbon.web.config.audit;

import com.callevex.carbon.web.config.shiro.ShiroKit;
import com.callevex.carbon.web.model.LoginUser;

import java.util.Optional;

import org.springframework.data.domain.AuditorAware;
import org.springframework.stereotype.Component;

/**
 * @description: 自动填入创建人和修改人ID
 */
@Component
public class LoginUserAuditorAware implements AuditorAware<Long> {

    @Override
    public Optional<Long> getCurrentAuditor() {
        // Any exception from the lookup is swallowed and treated like having no user. Saving an
        // entity then never fails because of this lookup, and the audit id is simply left empty.
        try {
            LoginUser loginUser = ShiroKit.getLoginUser();
            if (loginUser != null) {
                return Optional.of(loginUser.getUserId());
            } else {
                return Optional.empty();
            }
        } catch (Exception e) {

        }
        return Optional.empty();

    }
}
