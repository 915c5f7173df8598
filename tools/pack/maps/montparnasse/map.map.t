# the plaza, the sun and the Montparnasse tower
@count
'ground_montparnasse M(0,0,0) 150
'light 'light 40 60
'lm_montparnasse M(0,0,20) '1
